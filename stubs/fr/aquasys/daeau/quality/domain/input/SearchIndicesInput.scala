// Stand-in for the maker's data library (fr.aquasys.daeau): the criteria of an index search. The
// stations are given by code: one `qualitometer`, else the list `stations`.
package fr.aquasys.daeau.quality.domain.input

import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

case class SearchIndicesInput(user: String, qualitometer: Option[String] = None, stations: Seq[String] = Seq(),
                              indices: Option[Seq[String]] = None, startDate: Option[DateTime] = None,
                              endDate: Option[DateTime] = None)

object SearchIndicesInput {
  implicit val searchIndicesInputReads: Reads[SearchIndicesInput] = Json.using[Json.WithDefaultValues].reads[SearchIndicesInput]
}
