/*
 * Maps a sample row to Sample and back, and converts it to and from JSON. The parser, the pattern
 * and the constructor follow one column order, so they must be changed together.
 */
package model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.aquasys.utils.CommonReadUtil
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Format, Reads}

/**
 * A sample (sampling) of prelevements, taken during an operation of a station.
 */
case class Sample(id: Double,
                  qualitometer: Double,
                  operation: Option[Double],
                  startDate: DateTime,
                  startHour: Option[DateTime] = None,
                  point: Option[Double] = None,
                  producerRef: Option[String] = None,
                  laboratoryId: Option[Double] = None,
                  analysisNumber: Option[String] = None,
                  refAnalysis: Option[String] = None,
                  fraction: Option[String] = None)

object Sample {
  val parser: RowParser[Sample] =
    // numprelevement, codequalitometre and datedebut are required; a NULL in any of them fails the
    // row. The start hour is a separate optional column.
    get[Double]("numprelevement") ~ get[Double]("codequalitometre") ~ get[Option[Double]]("codeoperation") ~
      get[DateTime]("datedebut") ~ get[Option[DateTime]]("heuredebut") ~ get[Option[Double]]("codepoint") ~
      get[Option[String]]("refproducteur") ~ get[Option[Double]]("codelaboratoire") ~ get[Option[String]]("numeroanalyse") ~
      get[Option[String]]("refanalyse") ~ get[Option[String]]("codefraction") map {
      // Position-for-position match with the get chain above.
      case id ~ qualitometer ~ operation ~ startDate ~ startHour ~ point ~ producerRef ~ laboratoryId ~ analysisNumber ~
        refAnalysis ~ fraction =>
        // Arguments follow the declaration order of Sample, not the column order.
        Sample(id, qualitometer, operation, startDate, startHour, point, producerRef, laboratoryId, analysisNumber,
          refAnalysis, fraction)
    }

  /**
   * In JSON, id, qualitometer and startDate have no default, so they must be present; fields with
   * defaults may be left out.
   */
  implicit val format: Format[Sample] = Jsonx.formatCaseClassUseDefaults[Sample]

  /**
   * Reuses the shared id reader from CommonReadUtil for requests that name one sample.
   */
  val idRead: Reads[Int] = CommonReadUtil.idReads
}
