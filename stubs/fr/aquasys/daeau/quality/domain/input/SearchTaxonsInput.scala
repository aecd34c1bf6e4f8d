// Stand-in for the maker's data library (fr.aquasys.daeau): the criteria of a taxon search.
package fr.aquasys.daeau.quality.domain.input

import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

case class SearchTaxonsInput(stations: Option[Seq[Int]] = None, taxons: Option[Seq[String]] = None,
                             startDate: Option[DateTime] = None, endDate: Option[DateTime] = None,
                             lightMode: Option[Boolean] = None, ultraLightMode: Option[Boolean] = None)

object SearchTaxonsInput {
  implicit val searchTaxonsInputReads: Reads[SearchTaxonsInput] = Json.using[Json.WithDefaultValues].reads[SearchTaxonsInput]
}
