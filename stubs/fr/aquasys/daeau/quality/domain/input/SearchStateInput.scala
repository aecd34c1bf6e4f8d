// Stand-in for the maker's data library (fr.aquasys.daeau): the criteria of a station states search.
package fr.aquasys.daeau.quality.domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class SearchStateInput(qualitometers: Option[Seq[Double]] = None, startDate: Option[DateTime] = None,
                            endDate: Option[DateTime] = None)

object SearchStateInput {
  implicit val format: Format[SearchStateInput] = Jsonx.formatCaseClassUseDefaults[SearchStateInput]
}
