/*
 * Models a selection update request (data type, update type and three optional inputs), with a
 * Play JSON format for one request and a reader for a list of them.
 */
package domain.input

import ai.x.play.json.Encoders.encoder
import play.api.libs.json._

case class SelectionUpdateInput(

  dataType: String
  ,
  updateType: String
  ,
  selectionInput: Option[SelectionInput]
  ,
  selectionParameterInput: Option[SelectionParameterInput]
  ,
  selectionFullInput: Option[SelectionFullInput]
  )

object SelectionUpdateInput {
  import ai.x.play.json.Jsonx
  implicit val format: Format[SelectionUpdateInput] = Jsonx.formatCaseClass[SelectionUpdateInput]
  /**
   * Reads the array under the top-level "input" key, decoding each element with format; a missing
   * key fails.
   */
  val inputReads: Reads[Seq[SelectionUpdateInput]] = (JsPath \ "input").read[Seq[SelectionUpdateInput]]

}
