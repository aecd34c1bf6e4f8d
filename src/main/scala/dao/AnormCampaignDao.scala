/*
 * Reads campaigns of type 3 that are still running, either all of them or only those linked to one
 * site through campagnes_sites, mapping each row with Campaign.parser.
 */
package dao

import anorm._
import dao.itf.CampaignDao
import domain.Campaign
import jakarta.inject.Inject
import play.api.db.Database

class AnormCampaignDao @Inject()(database: Database) extends CampaignDao {
  override def getQualitometerCampaigns(): Seq[Campaign] = database.withConnection { implicit c =>
    // A null end date counts as open; otherwise the DD/MM/YYYY text end date must be strictly
    // after today, so a campaign ending today is excluded.
    SQL"""select * from campagnes where typecampagne = 3 and (datefinapplication is null
                 or to_date(datefinapplication, 'DD/MM/YYYY')  > to_date(to_char(now(), 'DD/MM/YYYY'), 'DD/MM/YYYY'))""".as(Campaign.parser.*)
  }

  override def getQualitometerCampaignsByStation(id: Double): Seq[Campaign] = database.withConnection { implicit c =>
    SQL"""select * from campagnes where codecampagne in (select codecampagne from campagnes_sites
                 where codesite = ${id}) and typecampagne = 3 and (datefinapplication is null
                 or to_date(datefinapplication, 'DD/MM/YYYY')  > to_date(to_char(now(), 'DD/MM/YYYY'), 'DD/MM/YYYY'))""".as(Campaign.parser.*)
  }
}
