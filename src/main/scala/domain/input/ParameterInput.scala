/*
 * Decodes a JSON body into a list of parameter names, an optional start and end date, and a user
 * string.
 */
package domain.input

import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

case class ParameterInput(
                           parameters: Seq[String],
                           startDate: Option[DateTime],
                           endDate: Option[DateTime],
                           user: String
                         )

object ParameterInput {
  /**
   * Macro-derived reader: a missing startDate or endDate reads as None, but a missing parameters
   * or user field fails the whole read.
   */
  implicit val reads: Reads[ParameterInput] = Json.reads[ParameterInput]
}
