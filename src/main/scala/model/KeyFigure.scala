/*
 * A titled figure, written to JSON as an object with value and title; the value is already text.
 */
package model

import play.api.libs.json.{Json, OWrites}

case class KeyFigure(value: String, title: String)

object KeyFigure {
  implicit val writes: OWrites[KeyFigure] = Json.writes[KeyFigure]
}
