// Stand-in for the maker's data library (fr.aquasys.daeau): samples, operations and analyses.
package fr.aquasys.daeau.quality

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.chronicAnalysis.{QualityAnalysis, QualityFilter}
import jakarta.inject.Inject
import _root_.model.{Operation, Sample}
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormQualityDao])
trait QualityDao {
  def getSamples(filter: QualityFilter): Seq[Sample]

  def getOperations(filter: QualityFilter): Seq[Operation]

  def getAnalysis(filter: QualityFilter): Seq[QualityAnalysis]

  def createAnalysis(analysis: QualityAnalysis, user: String): Int

  /** (station id, operation date) of every dated operation of the stations. */
  def getSituation(ids: Seq[Double]): Seq[(Double, DateTime)]
}

class AnormQualityDao @Inject()(database: Database) extends QualityDao {

  override def getSamples(filter: QualityFilter): Seq[Sample] = database.withConnection { implicit c =>
    val (where, params) = QualityFilter.where(filter, "p", "p.datedebut")
    SQL(s"select * from prelevements p where $where order by p.datedebut, p.numprelevement").on(params: _*).as(Sample.parser.*)
  }

  override def getOperations(filter: QualityFilter): Seq[Operation] = database.withConnection { implicit c =>
    val (where, params) = QualityFilter.where(filter, "o", "o.datedebut")
    SQL(s"select * from qualitometres_points_operations o where $where order by o.datedebut, o.codeoperation")
      .on(params: _*).as(Operation.parser.*)
  }

  override def getAnalysis(filter: QualityFilter): Seq[QualityAnalysis] = database.withConnection { implicit c =>
    val (where, params) = QualityFilter.where(filter, "a", "p.datedebut")
    SQL(s"${QualityAnalysis.select} ${QualityAnalysis.from} where $where order by a.numanalyse").on(params: _*)
      .as(QualityAnalysis.parser.*)
  }

  override def createAnalysis(a: QualityAnalysis, user: String): Int = database.withConnection { implicit c =>
    SQL"""insert into chroniques_analyses(codequalitometre, numprelevement, codeoperation, dateanalyse, codeparametre,
            codeunite, resultat, coderemarque, codesupport, codelocalisation, lq, ld, seuilsaturation, codequalification,
            statutmesure, codefraction, codelaboratoire, jobexecutionid, dateimport, datemaj, loginmaj, numechantillon)
          values (${a.qualitometer}, ${a.sample}, ${a.operation}, ${a.analysisDate}, ${a.parameter}, ${a.unit},
            ${a.result}, ${a.remark}, ${a.support}, ${a.localization}, ${a.lq}, ${a.ld}, ${a.saturationThreshold},
            ${a.qualification}, ${a.status}, ${a.fraction}, ${a.labo}, ${a.jobExecutionId}, ${a.importDate}, now(),
            $user, ${a.numSampling})""".executeUpdate()
  }

  override def getSituation(ids: Seq[Double]): Seq[(Double, DateTime)] =
    if (ids.isEmpty) Seq() else database.withConnection { implicit c =>
      SQL"""select codequalitometre, datedebut from qualitometres_points_operations
            where codequalitometre in ($ids) and datedebut is not null"""
        .as((get[Double]("codequalitometre") ~ get[DateTime]("datedebut")).map(flatten).*)
    }
}
