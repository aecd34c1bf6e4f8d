/*
 * A selection parameter input that reads and writes as JSON, with a required code and four
 * optional fields.
 */
package domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class SelectionParameterInput
(
  code: String
  , num:Option[Int]
  , parameterCode:Option[String]
  , unitCode:Option[String]
  , listType:Option[Double]
  )

object SelectionParameterInput {
  /**
   * The companion object puts this implicit in scope for play-json wherever this type is
   * converted.
   */
  implicit val format: Format[SelectionParameterInput] = Jsonx.formatCaseClassUseDefaults[SelectionParameterInput] // binds the Format for you
}
