// Stand-in for the maker's data library (fr.aquasys.daeau): the producers of a station's operations.
package fr.aquasys.daeau.station.links.contributor

import play.api.libs.json.{Json, OWrites, Reads, __}

case class QualitometerProducers(id: Double, producers: Seq[Double])

object QualitometerProducers {
  /** The station ids. */
  val qualitometerProducersReads: Reads[Seq[Double]] = (__ \ "ids").read[Seq[Double]]
  implicit val writes: OWrites[QualitometerProducers] = Json.writes[QualitometerProducers]
}
