/*
 * Describes one row of a station's light operation list with its analysis count. It is read from a
 * SQL result row by column name and written to JSON.
 */
package controllers.operations

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/** A line of the light list of a station's operations, with its number of analyses. */
case class OperationListSpecific(id: Double,
                                 qualitometer: Double,
                                 date: Option[DateTime],
                                 point: Option[Double],
                                 status: Option[Double],
                                 qualification: Option[Double],
                                 nbAnalysis: Int)

object OperationListSpecific {
  val parser: RowParser[OperationListSpecific] =
    // The column names must match the select of getOperationsListSpecific, where nbanalyses is the
    // count alias. A null in a non-Option column such as codeoperation makes the row fail to
    // parse.
    get[Double]("codeoperation") ~ get[Double]("codequalitometre") ~ get[Option[DateTime]]("datedebut") ~
      get[Option[Double]]("codepoint") ~ get[Option[Double]]("codestatut") ~ get[Option[Double]]("codequalification") ~
      get[Int]("nbanalyses") map {
      // The columns come out in select order and are passed to the constructor by position.
      case id ~ qualitometer ~ date ~ point ~ status ~ qualification ~ nbAnalysis =>
        OperationListSpecific(id, qualitometer, date, point, status, qualification, nbAnalysis)
    }

  implicit val format: Format[OperationListSpecific] = Jsonx.formatCaseClass[OperationListSpecific]
}
