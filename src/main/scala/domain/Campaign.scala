/*
 * Maps a campaign row to Campaign, writes it to JSON, and reads a campaign id from a request body.
 */
package domain

import anorm.SqlParser._
import anorm._
import play.api.libs.json.{JsPath, Json, OWrites, Reads}

/** A campaign of campagnes; its end date is DD/MM/YYYY text. */
case class Campaign(id: Double, name: Option[String], campaignType: Option[Int], requestType: Option[String],
                    endingApplication: Option[String])

object Campaign {
  val parser: RowParser[Campaign] =
    // Only codecampagne must be non-null; the other columns may be null, and datefinapplication
    // stays as text.
    get[Double]("codecampagne") ~ get[Option[String]]("nom") ~ get[Option[Int]]("typecampagne") ~
      get[Option[String]]("typedemande") ~ get[Option[String]]("datefinapplication") map {
      case id ~ name ~ campaignType ~ requestType ~ ending => Campaign(id, name, campaignType, requestType, ending)
    }

  implicit val writes: OWrites[Campaign] = Json.writes[Campaign]

  /**
   * Reads only the id field, as a Double.
   */
  val qualitometerCampaignsReads: Reads[Double] = (JsPath \ "id").read[Double]
}
