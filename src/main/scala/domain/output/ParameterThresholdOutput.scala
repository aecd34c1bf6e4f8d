/*
 * Turns a ParameterThreshold into an output record that carries the same threshold fields plus an
 * extra isFromChild flag, and gives that record a play-json Format so it can be read and written
 * as JSON. The companion's converter builds the record, and the implicit format then serializes
 * it.
 */
package domain.output

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.daeau.quality.threshold.ParameterThreshold
import play.api.libs.json.Format

case class ParameterThresholdOutput (parameterCode: Option[String], unit: Option[String],
                                     threshold1: Option[Double], threshold2: Option[Double], threshold3: Option[Double], threshold4: Option[Double],
                                     thresholdCode: Int, listType: Option[String], stationType: Option[String], frType: Option[Double],
                                     elementCode: Option[String], seasonality: Option[Double], fishCode: Option[Int], calciumClass: Option[Int],
                                     ph: Option[Double], station: Option[Double], fraction: Option[String], isFromChild: Option[Boolean],
                                     thresholdType: Option[String], display: Option[String], discriminant: Option[String])

object ParameterThresholdOutput {

  /**
   * Copies every field of p in constructor order. isFromChild is the only value not taken from p,
   * and it stays None unless the caller passes it.
   */
  def toParameterThresholdOutput(p: ParameterThreshold, isFromChild: Option[Boolean] = None) = ParameterThresholdOutput(p.parameterCode,
    p.unit, p.threshold1, p.threshold2, p.threshold3, p.threshold4, p.thresholdCode, p.listType, p.stationType, p.frType,
    p.elementCode, p.seasonality, p.fishCode, p.calciumClass, p.ph, p.station, p.fraction, isFromChild, p.thresholdType,
    p.display, p.discriminant)

  /**
   * The Format is derived by Jsonx from all the case class fields.
   */
  implicit val format: Format[ParameterThresholdOutput] = Jsonx.formatCaseClass[ParameterThresholdOutput]

}
