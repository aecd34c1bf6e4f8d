// Stand-in for the maker's data library (fr.aquasys.daeau): an analysis as shown, with its value written out.
package fr.aquasys.daeau.quality.chronicAnalysis

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class PrettyAnalysisLight(qualitometer: Double, operation: Double, sample: Double, sampleDate: Option[DateTime],
                               parameter: Option[String], unit: Option[String], result: Option[Double],
                               remark: Option[String], value: Option[String])

object PrettyAnalysisLight {
  /** The value: "<LD" (remark 2), "<LQ" (remark 10), ">saturation" (remark 3), else the result. */
  def from(a: QualityAnalysis): PrettyAnalysisLight = {
    val limit = a.remark match {
      case Some("2") => a.ld.map("<" + _)
      case Some("10") => a.lq.map("<" + _)
      case Some("3") => a.saturationThreshold.map(">" + _)
      case _ => None
    }
    PrettyAnalysisLight(a.qualitometer, a.operation, a.sample, a.sampleDate, a.parameter, a.unit, a.result, a.remark,
      limit.orElse(a.result.map(_.toString)))
  }

  implicit val format: Format[PrettyAnalysisLight] = Jsonx.formatCaseClass[PrettyAnalysisLight]
}
