/*
 * Defines a JSON-serializable output record built from a SelectionParameter; its companion
 * supplies a Play JSON format and a factory that copies four fields from the parameter.
 */
package domain.output

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import model.SelectionParameter
import play.api.libs.json.OFormat

case class SelectionParameterOutput(code: String, num: Int, parameterCode: Option[String], unitCode: Option[String], listType: Option[Double], childCode: Option[String])

object SelectionParameterOutput {
  /**
   * The format is derived from the six constructor fields, so renaming or reordering them changes
   * the JSON keys.
   */
  implicit val format: OFormat[SelectionParameterOutput] = Jsonx.formatCaseClass[SelectionParameterOutput]

  /**
   * code and childCode come from the caller, not from s; childCode defaults to None.
   */
  def toSelectionParameterOutput(s: SelectionParameter, code: String, childCode: Option[String] = None): SelectionParameterOutput = {
    SelectionParameterOutput(code, s.num, s.parameterCode, s.unitCode, s.listType, childCode)
  }
}
