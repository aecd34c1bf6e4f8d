// Stand-in for the maker's helper library (fr.aquasys.utils): Joda DateTime JSON formats. Dates
// are written as epoch milliseconds and read from epoch milliseconds or ISO-8601 text.
package fr.aquasys.utils

import org.joda.time.DateTime
import play.api.libs.json.{Format, JodaReads, JodaWrites, Reads}

object DateTimeFormatUtil {
  implicit val datetimeFormat: Format[DateTime] = Format(
    JodaReads.DefaultJodaDateTimeReads.orElse(Reads.LongReads.map(new DateTime(_))),
    JodaWrites.JodaDateTimeNumberWrites)
}
