/*
 * Decodes a JSON body into an operation's start date, an optional start hour and the two numbers
 * qualitometer and point.
 */
package domain.input

import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

case class OperationInput(
                           dateStart: DateTime,
                           hourStart: Option[DateTime] = None,
                           qualitometer: Double,
                           point: Double
                         )

object OperationInput {
  /**
   * Macro-derived reader: the DateTime fields parse through implicits imported from
   * DateTimeFormatUtil, and an absent hourStart reads as None.
   */
  implicit val reads: Reads[OperationInput] = Json.reads[OperationInput]
}
