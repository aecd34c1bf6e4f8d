/*
 * Parses JSON linking a numeric qualitometer identifier to a network; the optional start and end
 * dates use the imported DateTime format and read as None when absent.
 */
package domain.input

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

case class QualitometerNetworkLinkInput(
  idQualito: Double,
  idNetwork: String,
  startDate: Option[DateTime] = None,
  endDate: Option[DateTime] = None
)

object QualitometerNetworkLinkInput {
  implicit val reads: Reads[QualitometerNetworkLinkInput] = Json.reads[QualitometerNetworkLinkInput]
}
