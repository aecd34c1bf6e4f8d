/*
 * Turns incoming JSON messages into JSON string replies about qualitometer campaigns, either for
 * one station or for all of them. Only the per-station handler reads the message.
 */
package controllers

import fr.aquasys.rabbitmq.util.LogUtil
import domain.Campaign._
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}
import dao.itf.CampaignDao

@Singleton
class CampaignController @Inject()(logUtil: LogUtil, campaignDao: CampaignDao) {

  def getQualitometerCampaignsByStation(message: JsValue, headers: Map[String,Any], module: String, user: String): String = {
    message.validate(qualitometerCampaignsReads).fold(
      error => { logUtil.error("Error validate Json to get Campaigns \n"+ JsError.toJson(error).toString())
        // A message that fails validation gets this fixed error object instead of campaign data,
        // and the error details go only to the log.
        Json.obj("error" -> 400).toString()
      },
      id => {
        val result = campaignDao.getQualitometerCampaignsByStation(id)
        Json.toJson(result).toString()
      }
    )
  }

  def getQualitometerCampaigns(message: JsValue, headers: Map[String,Any], module: String, user: String): String = {
      Json.toJson(campaignDao.getQualitometerCampaigns()).toString()
  }
}
