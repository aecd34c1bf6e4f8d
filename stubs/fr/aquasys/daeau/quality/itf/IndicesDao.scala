// Stand-in for the maker's data library (fr.aquasys.daeau): the indices of operations.
package fr.aquasys.daeau.quality.itf

import anorm.JodaParameterMetaData._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.domain.input.SearchIndicesInput
import fr.aquasys.daeau.quality.model.{Indice, Qualitometer}
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormIndicesDao])
trait IndicesDao {
  def searchIndices(criterias: SearchIndicesInput, qualitometers: Seq[Qualitometer]): Seq[Indice]
  def getOperationIndices(qualitometer: Int, operation: Double): Seq[Indice]
  def insertOperationIndice(indice: Indice, user: String): Int
  def updateOperationIndice(indice: Indice, user: String): Int
  def deleteOperationIndice(indice: Indice, user: String): Int
  /** The latest index of each station and index code. */
  def getLastIndices(filter: QualityFilter): Seq[Indice]
  /** The indices of the latest year of each station. */
  def getLastYearIndices(filter: QualityFilter): Seq[Indice]
}

class AnormIndicesDao @Inject()(database: Database) extends IndicesDao {
  private def filtered(filter: QualityFilter) = {
    val (where, params) = QualityFilter.where(filter.copy(sampleIds = None, jobExecutionId = None), "i", "i.datemesure")
    (s"select * from qualitometres_operations_indices i where $where", params)
  }

  override def searchIndices(c: SearchIndicesInput, qualitometers: Seq[Qualitometer]): Seq[Indice] = {
    val (query, params) = filtered(QualityFilter(Some(qualitometers.map(_.id.toInt)), parameter = c.indices,
      startDate = c.startDate, endDate = c.endDate))
    database.withConnection { implicit co =>
      SQL(s"$query order by i.codequalitometre, i.datemesure, i.codeoperation, i.numindice").on(params: _*).as(Indice.parser.*)
    }
  }

  override def getOperationIndices(qualitometer: Int, operation: Double): Seq[Indice] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_operations_indices where codequalitometre = $qualitometer and codeoperation = $operation
          order by numindice""".as(Indice.parser.*)
  }

  override def insertOperationIndice(i: Indice, user: String): Int = database.withConnection { implicit c =>
    SQL"""insert into qualitometres_operations_indices(codequalitometre, codeoperation, numindice, codeparametre, resultat,
            datemesure, coderemarque, datemaj, loginmaj)
          select ${i.qualitometer}, ${i.operation}, coalesce(max(numindice), 0) + 1, ${i.parameter}, ${i.result}, ${i.date},
            ${i.remark}, now(), $user from qualitometres_operations_indices
          where codequalitometre = ${i.qualitometer} and codeoperation = ${i.operation}""".executeUpdate()
  }

  override def updateOperationIndice(i: Indice, user: String): Int = database.withConnection { implicit c =>
    SQL"""update qualitometres_operations_indices set codeparametre = ${i.parameter}, resultat = ${i.result},
            datemesure = ${i.date}, coderemarque = ${i.remark}, datemaj = now(), loginmaj = $user
          where codequalitometre = ${i.qualitometer} and codeoperation = ${i.operation} and numindice = ${i.id}""".executeUpdate()
  }

  override def deleteOperationIndice(i: Indice, user: String): Int = database.withConnection { implicit c =>
    SQL"""delete from qualitometres_operations_indices
          where codequalitometre = ${i.qualitometer} and codeoperation = ${i.operation} and numindice = ${i.id}""".executeUpdate()
  }

  override def getLastIndices(filter: QualityFilter): Seq[Indice] = database.withConnection { implicit c =>
    val (query, params) = filtered(filter)
    SQL(s"""select distinct on (i.codequalitometre, i.codeparametre) * from ($query) i
            order by i.codequalitometre, i.codeparametre, i.datemesure desc nulls last, i.numindice desc""")
      .on(params: _*).as(Indice.parser.*)
  }

  override def getLastYearIndices(filter: QualityFilter): Seq[Indice] = database.withConnection { implicit c =>
    val (query, params) = filtered(filter)
    SQL(s"""with f as ($query) select * from f where extract(year from f.datemesure) =
              (select max(extract(year from l.datemesure)) from f l where l.codequalitometre = f.codequalitometre)
            order by f.codequalitometre, f.datemesure, f.numindice""").on(params: _*).as(Indice.parser.*)
  }
}
