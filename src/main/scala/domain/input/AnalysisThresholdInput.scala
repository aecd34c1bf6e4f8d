/*
 * Holds a threshold definition read from JSON and builds the same shape from a stored
 * ParameterThreshold.
 */
package domain.input

import fr.aquasys.daeau.quality.threshold.ParameterThreshold
import play.api.libs.json._

case class AnalysisThresholdInput(parameterCode: Option[String],
                                  thresholdType: Int,
                                  threshold1: Option[Double],
                                  threshold2: Option[Double] = None,
                                  threshold3: Option[Double] = None,
                                  threshold4: Option[Double] = None,
                                  unit: Option[String] = None)

object AnalysisThresholdInput{
  /**
   * Json.reads matches fields by name: a missing Option field becomes None, but a missing
   * thresholdType fails validation.
   */
  implicit val reads: Reads[AnalysisThresholdInput] = Json.reads[AnalysisThresholdInput]

  def toAnalysisThresholdInput(p: ParameterThreshold): AnalysisThresholdInput =
    // The stored thresholdCode becomes thresholdType, and the other fields are copied across one
    // for one.
    AnalysisThresholdInput(p.parameterCode, p.thresholdCode, p.threshold1, p.threshold2, p.threshold3,p.threshold4, p.unit)
}
