/*
 * Holds one station's dashboard payload (identifiers, nested integer operation lists and light
 * analysis results) with a JSON format to read and write it.
 */
package domain.output

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class QualitoDashboardData(stationId: Int,
                                stationCode: String,
                                stationName: String,
                                operations: Seq[Seq[Int]],
                                analysis: Seq[fr.aquasys.daeau.quality.chronicAnalysis.PrettyAnalysisLight])

object QualitoDashboardData{
  /**
   * The Format is derived from the case class fields, so renaming a field changes the JSON keys.
   */
  implicit val format: Format[QualitoDashboardData] = Jsonx.formatCaseClass[QualitoDashboardData]

}
