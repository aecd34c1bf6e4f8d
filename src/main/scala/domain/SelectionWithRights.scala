package domain

import model.Selection
import play.api.libs.json.{Json, OWrites}

/** A selection with the logins and intervenant codes of its rights rows. */
case class SelectionWithRights(selection: Selection, users: Option[Seq[String]], administrators: Option[Seq[Int]])

object SelectionWithRights {
  implicit val writes: OWrites[SelectionWithRights] = Json.writes[SelectionWithRights]
}
