/*
 * Parses a sample from JSON; the required start date and optional start hour both rely on the
 * imported DateTime format.
 */
package domain.input

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

case class SampleInput (
  qualitometer: Double,
  startDate: DateTime,
  startHour: Option[DateTime],
  operation: Double
)

object SampleInput {
  implicit val reads: Reads[SampleInput] = Json.reads[SampleInput]
}
