// Stand-in for the maker's data library (fr.aquasys.daeau): the users whose stations are asked for.
package fr.aquasys.daeau.quality.domain.input

import play.api.libs.json.{Json, Reads}

case class FilterUserListInput(users: Seq[String])

object FilterUserListInput {
  val filterUserListInputReads: Reads[FilterUserListInput] = Json.reads[FilterUserListInput]
}
