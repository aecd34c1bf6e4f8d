/*
 * Turns one row of a quality statistics query into a QualityDataStats and gives that type a JSON
 * format; the query must return its fourteen columns in field order.
 */
package dao.QualitySpecific

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class QualityDataStats(startDate: Option[DateTime], endDate: Option[DateTime], nbOperations: Option[Int],
  nbAnalysis: Option[Int], nv1: Option[DateTime], nv2: Option[DateTime], qbrute: Int,
  qincertaine: Int, qincorrecte: Int, qcorrecte: Int, sbrute: Int, snv1: Int, snv2: Int,
  sinterpretee: Int)

object QualityDataStats {
  // Columns are read by position
  val parser: RowParser[QualityDataStats] = {
    // Anorm counts positions from 1, so column 1 becomes startDate and column 14 sinterpretee; the
    // six Option readers map SQL null to None, while a null in any Int column fails the row.
    get[Option[DateTime]](1) ~
      get[Option[DateTime]](2) ~
      get[Option[Int]](3) ~
      get[Option[Int]](4) ~
      get[Option[DateTime]](5) ~
      get[Option[DateTime]](6) ~
      get[Int](7) ~
      get[Int](8) ~
      get[Int](9) ~
      get[Int](10) ~
      get[Int](11) ~
      get[Int](12) ~
      get[Int](13) ~
      get[Int](14) map {
      case startDate ~ endDate ~ nbOperations ~ nbAnalysis ~ nv1 ~ nv2 ~ qbrute ~ qincertaine ~ qincorrecte ~
        qcorrecte ~ sbrute ~ snv1 ~ snv2 ~ sinterpretee =>
        QualityDataStats(
          startDate, endDate, nbOperations, nbAnalysis,
          nv1, nv2, qbrute, qincertaine,
          qincorrecte, qcorrecte, sbrute, snv1,
          snv2, sinterpretee
        )
    }
  }

  /**
   * Reads and writes the case class using its field names as the JSON keys.
   */
  implicit val format: Format[QualityDataStats] = Jsonx.formatCaseClass[QualityDataStats]
}
