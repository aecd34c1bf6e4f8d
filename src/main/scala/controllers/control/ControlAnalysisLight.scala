/*
 * Holds one analysis result row as a case class implementing Analysis, with an Anorm row parser
 * that builds it from a query result by reading 26 columns by position. The parser's column order
 * must match the constructor's parameter order.
 */
package controllers.control

import anorm.SqlParser._
import anorm._
import fr.aquasys.daeau.quality.chronicAnalysis.Analysis
import org.joda.time.DateTime

/**
 * Only the first four fields are required. The other fields default to None, so a value can be
 * built from partial data. Ten fields override members of Analysis, and the rest exist only on
 * this class.
 */
case class ControlAnalysisLight(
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

/**
 * The parser is implicit in the companion, so Anorm calls that need a
 * RowParser[ControlAnalysisLight] find it without passing it explicitly.
 */
object ControlAnalysisLight {
  // Columns are read by position (1-based)
  implicit val parser: RowParser[ControlAnalysisLight] =
    // Column names are ignored, so the SELECT must list columns in this exact order. Swapping two
    // columns of the same type, such as 7 and 8 (both strings), gives wrong values without an
    // error. Columns 1 to 4 are non-optional, so a NULL there makes the row fail to parse.
    get[Double](1) ~
    get[Long](2) ~
    get[Double](3) ~
    get[Double](4) ~
    get[Option[DateTime]](5) ~
    get[Option[DateTime]](6) ~
    get[Option[String]](7) ~
    get[Option[String]](8) ~
    get[Option[Double]](9) ~
    get[Option[String]](10) ~
    get[Option[Double]](11) ~
    get[Option[String]](12) ~
    get[Option[Double]](13) ~
    get[Option[Double]](14) ~
    get[Option[Double]](15) ~
    get[Option[String]](16) ~
    get[Option[String]](17) ~
    get[Option[String]](18) ~
    get[Option[Double]](19) ~
    get[Option[String]](20) ~
    get[Option[String]](21) ~
    get[Option[Long]](22) ~
    get[Option[DateTime]](23) ~
    get[Option[DateTime]](24) ~
    get[Option[String]](25) ~
    get[Option[Int]](26) map {
      // The ~ chain nests to the left, so the names here bind to the columns in order 1 through
      // 26.
      case qualitometer~id~sample~operation~sampleDate~analysisDate~parameter~unit~result~remark~support~localization~lq~ld~saturationThreshold~qualification~status~fraction~labo~nature~typeParam~jobExecutionId~importDate~updateDate~updateLogin~numSampling =>
        ControlAnalysisLight(qualitometer, id, sample, operation, sampleDate, analysisDate, parameter, unit, result, remark, support, localization, lq, ld, saturationThreshold, qualification, status, fraction, labo, nature, typeParam, jobExecutionId, importDate, updateDate, updateLogin, numSampling)
    }
}
