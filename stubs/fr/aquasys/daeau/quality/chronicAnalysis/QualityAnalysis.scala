// Stand-in for the maker's data library (fr.aquasys.daeau): an analysis of chroniques_analyses.
package fr.aquasys.daeau.quality.chronicAnalysis

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class QualityAnalysis(
  qualitometer: Double,
  id: Long,
  sample: Double,
  operation: Double,
  override val sampleDate: Option[DateTime] = None,
  override val analysisDate: Option[DateTime] = None,
  override val parameter: Option[String] = None,
  override val unit: Option[String] = None,
  override val result: Option[Double] = None,
  override val remark: Option[String] = None,
  support: Option[Double] = None,
  localization: Option[String] = None,
  override val lq: Option[Double] = None,
  override val ld: Option[Double] = None,
  override val saturationThreshold: Option[Double] = None,
  qualification: Option[String] = None,
  status: Option[String] = None,
  override val fraction: Option[String] = None,
  labo: Option[Double] = None,
  nature: Option[String] = None,
  typeParam: Option[String] = None,
  jobExecutionId: Option[Long] = None,
  importDate: Option[DateTime] = None,
  updateDate: Option[DateTime] = None,
  updateLogin: Option[String] = None,
  numSampling: Option[Int] = None
) extends Analysis

object QualityAnalysis {
  /** The analysis columns, in the order of the fields, for the alias a (with p and par joined by `from`). */
  val select: String =
    """select a.codequalitometre, a.numanalyse, a.numprelevement, a.codeoperation, p.datedebut, a.dateanalyse,
      |a.codeparametre, a.codeunite, a.resultat, a.coderemarque, a.codesupport, a.codelocalisation, a.lq, a.ld,
      |a.seuilsaturation, a.codequalification, a.statutmesure, a.codefraction, a.codelaboratoire, par.nature,
      |par.typeparametre, a.jobexecutionid, a.dateimport, a.datemaj, a.loginmaj, a.numechantillon""".stripMargin
  val from: String =
    """from chroniques_analyses a left join prelevements p on p.numprelevement = a.numprelevement
      |left join parametres par on par.codeparametre = a.codeparametre""".stripMargin

  val parser: RowParser[QualityAnalysis] =
    get[Double](1) ~ get[Long](2) ~ get[Double](3) ~ get[Double](4) ~ get[Option[DateTime]](5) ~
      get[Option[DateTime]](6) ~ get[Option[String]](7) ~ get[Option[String]](8) ~ get[Option[Double]](9) ~
      get[Option[String]](10) ~ get[Option[Double]](11) ~ get[Option[String]](12) ~ get[Option[Double]](13) ~
      get[Option[Double]](14) ~ get[Option[Double]](15) ~ get[Option[String]](16) ~ get[Option[String]](17) ~
      get[Option[String]](18) ~ get[Option[Double]](19) ~ get[Option[String]](20) ~ get[Option[String]](21) ~
      get[Option[Long]](22) ~ get[Option[DateTime]](23) ~ get[Option[DateTime]](24) ~ get[Option[String]](25) ~
      get[Option[Int]](26) map {
      case qualitometer ~ id ~ sample ~ operation ~ sampleDate ~ analysisDate ~ parameter ~ unit ~ result ~ remark ~
        support ~ localization ~ lq ~ ld ~ saturationThreshold ~ qualification ~ status ~ fraction ~ labo ~ nature ~
        typeParam ~ jobExecutionId ~ importDate ~ updateDate ~ updateLogin ~ numSampling =>
        QualityAnalysis(qualitometer, id, sample, operation, sampleDate, analysisDate, parameter, unit, result, remark,
          support, localization, lq, ld, saturationThreshold, qualification, status, fraction, labo, nature, typeParam,
          jobExecutionId, importDate, updateDate, updateLogin, numSampling)
    }

  implicit val format: Format[QualityAnalysis] = Jsonx.formatCaseClassUseDefaults[QualityAnalysis]
}
