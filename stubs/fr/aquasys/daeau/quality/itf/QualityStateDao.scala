// Stand-in for the maker's data library (fr.aquasys.daeau): the quality states of the stations.
package fr.aquasys.daeau.quality.itf

import anorm.JodaParameterMetaData._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.domain.input.SearchStateInput
import fr.aquasys.daeau.quality.model.QualitometerState
import jakarta.inject.Inject
import play.api.db.Database

import java.sql.Connection

@ImplementedBy(classOf[AnormQualityStateDao])
trait QualityStateDao {
  def getAllQualityState: Seq[QualitometerState]

  def getQualitometerStates(id: Double): Seq[QualitometerState]

  /** Replaces every state of the station by the given ones; the count inserted. */
  def updateQualitometerStates(id: Double, states: Seq[QualitometerState]): Int

  /** The states of the criteria's stations whose period meets [startDate, endDate]. */
  def searchStates(criterias: SearchStateInput): Seq[QualitometerState]

  def create(state: QualitometerState): Int
  def update(state: QualitometerState): Int
  def delete(id: Double, state: Double): Int
}

class AnormQualityStateDao @Inject()(database: Database) extends QualityStateDao {
  private val order = "order by codequalitometre, datedebut, codeetat"

  override def getAllQualityState: Seq[QualitometerState] = database.withConnection { implicit c =>
    SQL"select * from qualitometres_etats #$order".as(QualitometerState.parser.*)
  }

  override def getQualitometerStates(id: Double): Seq[QualitometerState] = database.withConnection { implicit c =>
    SQL"select * from qualitometres_etats where codequalitometre = $id #$order".as(QualitometerState.parser.*)
  }

  override def updateQualitometerStates(id: Double, states: Seq[QualitometerState]): Int = database.withTransaction { implicit c =>
    SQL"delete from qualitometres_etats where codequalitometre = $id".executeUpdate()
    states.map(s => insert(s.copy(qualitometerId = id))).sum
  }

  override def searchStates(criterias: SearchStateInput): Seq[QualitometerState] = database.withConnection { implicit c =>
    val conditions = Seq(
      criterias.qualitometers.map(ids => NamedParameter("ids", ids) -> "codequalitometre in ({ids})"),
      criterias.endDate.map(d => NamedParameter("endDate", d) -> "(datedebut is null or datedebut <= {endDate})"),
      criterias.startDate.map(d => NamedParameter("startDate", d) -> "(datefin is null or datefin >= {startDate})")
    ).flatten
    SQL(s"select * from qualitometres_etats where ${("true" +: conditions.map(_._2)).mkString(" and ")} $order")
      .on(conditions.map(_._1): _*).as(QualitometerState.parser.*)
  }

  private def insert(s: QualitometerState)(implicit c: Connection): Int =
    SQL"""insert into qualitometres_etats (codequalitometre, codeetat, datedebut, datefin, commentaire)
          values (${s.qualitometerId}, ${s.stateId}, ${s.startDate}, ${s.endDate}, ${s.comment})""".executeUpdate()

  override def create(state: QualitometerState): Int = database.withConnection(insert(state)(_))

  override def update(s: QualitometerState): Int = database.withConnection { implicit c =>
    SQL"""update qualitometres_etats set datedebut = ${s.startDate}, datefin = ${s.endDate}, commentaire = ${s.comment}
          where codequalitometre = ${s.qualitometerId} and codeetat = ${s.stateId}""".executeUpdate()
  }

  override def delete(id: Double, state: Double): Int = database.withConnection { implicit c =>
    SQL"delete from qualitometres_etats where codequalitometre = $id and codeetat = $state".executeUpdate()
  }
}
