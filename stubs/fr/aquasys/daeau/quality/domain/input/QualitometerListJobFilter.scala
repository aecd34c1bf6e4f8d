// Stand-in for the maker's data library (fr.aquasys.daeau): the job whose analyses' stations are listed.
package fr.aquasys.daeau.quality.domain.input

import play.api.libs.json.{Json, Reads}

case class QualitometerListJobFilter(jobExecutionId: Long)

object QualitometerListJobFilter {
  implicit val reads: Reads[QualitometerListJobFilter] = Json.reads[QualitometerListJobFilter]
}
