/*
 * Declares campaign reads, for all campaigns or for one station's, bound by default to
 * AnormCampaignDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormCampaignDao
import domain.Campaign

@ImplementedBy(classOf[AnormCampaignDao])
trait CampaignDao {
  def getQualitometerCampaigns(): Seq[Campaign]
  def getQualitometerCampaignsByStation(id: Double): Seq[Campaign]
}
