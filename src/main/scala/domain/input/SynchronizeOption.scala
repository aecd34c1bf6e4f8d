/*
 * Maps synchronization settings to and from JSON, pairing three Boolean toggles with Int options,
 * all optional so absent keys read as None. The companion reads them nested under
 * "synchronizeOption" beside a numeric "id".
 */
package domain.input

import ai.x.play.json
import play.api.libs.functional.syntax._
import play.api.libs.json._

import scala.annotation.meta.field

case class SynchronizeOption(
  @(json.key @field)("description") description: Option[Boolean],
  @(json.key @field)("descriptionOption") descriptionOption: Option[Int],
  @(json.key @field)("networks") networks: Option[Boolean],
  @(json.key @field)("networksOption") networksOption: Option[Int],
  @(json.key @field)("samplePoints") samplePoints: Option[Boolean],
  @(json.key @field)("samplePointsOption") samplePointsOption: Option[Int],
)

object SynchronizeOption {
  import ai.x.play.json.Jsonx
  import ai.x.play.json.Encoders.encoder
  /**
   * This must stay above inputRead, which uses it implicitly and would see null if initialized
   * first.
   */
  implicit val format: Format[SynchronizeOption] = Jsonx.formatCaseClass[SynchronizeOption]
  /**
   * Yields a (Double, SynchronizeOption) tuple, failing when either key is missing.
   */
  val inputRead = (
    (JsPath \ "id").read[Double] and
      (JsPath \ "synchronizeOption").read[SynchronizeOption]
    ).tupled
}
