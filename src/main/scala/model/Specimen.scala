/*
 * Maps a specimen row to Specimen and converts it to and from JSON. The parser reads columns named
 * in English (reference, comment, preservationmethod, qualitometerid), next to the French ones for
 * the sample and the dates.
 */
package model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * A specimen of prelevements_echantillons, taken from a sample. In a request the sample and the
 * station come from the sampling, so they default to 0.
 */
case class Specimen(sampleId: Double = 0,
                    startDate: DateTime,
                    startHour: DateTime,
                    reference: Option[String] = None,
                    comment: Option[String] = None,
                    preservationMethod: Option[Double] = None,
                    qualitometerId: Double = 0)

object Specimen {
  val parser: RowParser[Specimen] =
    // Both the date and the hour are required; a NULL in datedebut, heuredebut, numprelevement or
    // qualitometerid fails the row.
    get[Double]("numprelevement") ~ get[DateTime]("datedebut") ~ get[DateTime]("heuredebut") ~
      get[Option[String]]("reference") ~ get[Option[String]]("comment") ~ get[Option[Double]]("preservationmethod") ~
      get[Double]("qualitometerid") map {
      // Matches the get chain in order; the constructor below is positional too.
      case sampleId ~ startDate ~ startHour ~ reference ~ comment ~ preservationMethod ~ qualitometerId =>
        Specimen(sampleId, startDate, startHour, reference, comment, preservationMethod, qualitometerId)
    }

  /**
   * With defaults, a request may omit sampleId and qualitometerId, which become 0. startDate and
   * startHour have no default and must be present.
   */
  implicit val format: Format[Specimen] = Jsonx.formatCaseClassUseDefaults[Specimen]
}
