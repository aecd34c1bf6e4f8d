/*
 * Shapes the indicator results sent by AnalysisController. The companion reads the request's
 * station ids and indicator codes, builds an output from one QualityAnalysis, and writes it as an
 * object keyed by the case class field names.
 */
package controllers.analysis.output

import fr.aquasys.daeau.quality.chronicAnalysis.QualityAnalysis
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Json, OWrites, Reads}

/** The latest result of an indicator parameter at a station. */
case class IndicatorResultOutput(stationId: Double, parameter: String, date: Option[DateTime], result: Option[Double],
                                 remark: Option[String], unit: Option[String])

object IndicatorResultOutput {
  /** (station ids, indicator parameter codes) */
  val indicatorResultsInputRead: Reads[(Seq[Int], Seq[String])] =
    ((JsPath \ "stationIds").read[Seq[Int]] and (JsPath \ "indicators").read[Seq[String]]).tupled

  implicit val writes: OWrites[IndicatorResultOutput] = Json.writes[IndicatorResultOutput]

  def apply(a: QualityAnalysis): IndicatorResultOutput =
    // A missing parameter is written as an empty string. The other fields are copied from the
    // analysis as they are.
    IndicatorResultOutput(a.qualitometer, a.parameter.getOrElse(""), a.sampleDate, a.result, a.remark, a.unit)
}
