// Stand-in for the maker's data library (fr.aquasys.daeau): samples, operations and analyses.
package fr.aquasys.daeau.quality

import anorm.JodaParameterMetaData._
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

  def updateAnalysis(analysis: QualityAnalysis, user: String): Int

  def deleteAnalysis(analysis: QualityAnalysis): Int

  /** The stations with a detected result (remark code 1, 7, or 4 with result 1 "present") under the filter. */
  def getDetectedQualitometers(filter: QualityFilter): Seq[Double]

  def getAllYear(filter: QualityFilter): Seq[Int]

  def getAllSupport(filter: QualityFilter): Seq[Double]

  def getAllProducer(filter: QualityFilter): Seq[Double]

  def getAllParameter(filter: QualityFilter): Seq[String]

  def getAllFraction(filter: QualityFilter): Seq[String]

  def getAllUnit(filter: QualityFilter): Seq[String]

  def getAllMethod(filter: QualityFilter): Seq[String]

  /** The distinct index codes of qualitometres_operations_indices under the filter. */
  def getAllIndice(filter: QualityFilter): Seq[String]

  /** The distinct taxon codes of the hydrobio lists under the filter's criteria on their operations. */
  def getAllTaxon(filter: QualityFilter): Seq[String]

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

  override def updateAnalysis(a: QualityAnalysis, user: String): Int = database.withConnection { implicit c =>
    SQL"""update chroniques_analyses set numprelevement = ${a.sample}, codeoperation = ${a.operation},
            dateanalyse = ${a.analysisDate}, codeparametre = ${a.parameter}, codeunite = ${a.unit}, resultat = ${a.result},
            coderemarque = ${a.remark}, codesupport = ${a.support}, codelocalisation = ${a.localization}, lq = ${a.lq},
            ld = ${a.ld}, seuilsaturation = ${a.saturationThreshold}, codequalification = ${a.qualification},
            statutmesure = ${a.status}, codefraction = ${a.fraction}, codelaboratoire = ${a.labo},
            jobexecutionid = ${a.jobExecutionId}, datemaj = now(), loginmaj = $user, numechantillon = ${a.numSampling}
          where codequalitometre = ${a.qualitometer} and numanalyse = ${a.id}""".executeUpdate()
  }

  override def deleteAnalysis(a: QualityAnalysis): Int = database.withConnection { implicit c =>
    SQL"""delete from chroniques_analyses where codequalitometre = ${a.qualitometer} and codeoperation = ${a.operation}
          and numanalyse = ${a.id}""".executeUpdate()
  }

  override def getDetectedQualitometers(filter: QualityFilter): Seq[Double] = database.withConnection { implicit c =>
    val (where, params) = QualityFilter.where(filter, "a", "p.datedebut")
    SQL(s"""select distinct a.codequalitometre ${QualityAnalysis.from} where $where
            and (a.coderemarque in ('1', '7') or (a.coderemarque = '4' and a.resultat = 1)) order by a.codequalitometre""")
      .on(params: _*).as(scalar[Double].*)
  }

  /** The distinct non-null values of an expression over the analyses (a, p, par, operation o) under the filter. */
  private def distinctOf[A: Column](expression: String, filter: QualityFilter): Seq[A] = database.withConnection { implicit c =>
    val (where, params) = QualityFilter.where(filter, "a", "p.datedebut")
    SQL(s"""select distinct $expression v ${QualityAnalysis.from} left join qualitometres_points_operations o
            on o.codequalitometre = a.codequalitometre and o.codeoperation = a.codeoperation
            where $where and $expression is not null order by v""").on(params: _*).as(scalar[A].*)
  }

  override def getAllYear(filter: QualityFilter): Seq[Int] = distinctOf[Int]("cast(extract(year from p.datedebut) as integer)", filter)

  override def getAllSupport(filter: QualityFilter): Seq[Double] = distinctOf[Double]("a.codesupport", filter)

  override def getAllProducer(filter: QualityFilter): Seq[Double] = distinctOf[Double]("o.codeproducteur", filter)

  override def getAllParameter(filter: QualityFilter): Seq[String] = distinctOf[String]("a.codeparametre", filter)

  override def getAllFraction(filter: QualityFilter): Seq[String] = distinctOf[String]("a.codefraction", filter)

  override def getAllUnit(filter: QualityFilter): Seq[String] = distinctOf[String]("a.codeunite", filter)

  override def getAllMethod(filter: QualityFilter): Seq[String] = distinctOf[String]("a.codemethode", filter)

  override def getAllIndice(filter: QualityFilter): Seq[String] = database.withConnection { implicit c =>
    val (where, params) = QualityFilter.where(filter.copy(sampleIds = None, jobExecutionId = None), "i", "i.datemesure")
    SQL(s"select distinct i.codeparametre from qualitometres_operations_indices i where $where order by 1").on(params: _*)
      .as(scalar[String].*)
  }

  override def getAllTaxon(filter: QualityFilter): Seq[String] = database.withConnection { implicit c =>
    val (where, params) = QualityFilter.where(filter.copy(sampleIds = None, parameter = None, jobExecutionId = None), "o", "o.datedebut")
    SQL(s"""select distinct l.codetaxon from qualitometres_operations_prelevements l join qualitometres_points_operations o
            on o.codequalitometre = l.codequalitometre and o.codeoperation = l.codeoperation
            where $where and l.codetaxon is not null order by 1""").on(params: _*).as(scalar[String].*)
  }

  override def getSituation(ids: Seq[Double]): Seq[(Double, DateTime)] =
    if (ids.isEmpty) Seq() else database.withConnection { implicit c =>
      SQL"""select codequalitometre, datedebut from qualitometres_points_operations
            where codequalitometre in ($ids) and datedebut is not null"""
        .as((get[Double]("codequalitometre") ~ get[DateTime]("datedebut")).map(flatten).*)
    }
}
