/*
 * Handlers that turn a JSON message into a JSON string reply for taxon queries. Each one parses
 * the message into search criteria or a quality filter and returns an error object if parsing
 * fails. Otherwise it asks a DAO for data and serializes the result.
 */
package controllers

import jakarta.inject.{Inject, Singleton}

import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.domain.input.SearchTaxonsInput
import fr.aquasys.daeau.quality.itf.TaxonsDao
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.StringUtil
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class TaxonsController @Inject()(implicit qualityDao: QualityDao,
                                 logUtil: LogUtil,
                                 taxonsDao: TaxonsDao) extends Producer {

  def qualityTaxonsResearch(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[SearchTaxonsInput].fold(
      error => {
        logUtil.error("Error validate Json to get search parameters :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      criterias => {
        // The ultra-light flag is checked first, so it wins when both flags are true. A None or
        // false falls through to the next mode. The light branches build the array by hand, giving
        // "[]" for no rows.
        if (criterias.ultraLightMode.contains(true)) {
          "[" + taxonsDao.searchTaxonsUltraLight(criterias)
            .map(a => StringUtil.stringify(a.toLight)).mkString(",") + "]"
        } else if (criterias.lightMode.contains(true)) {
          "[" + taxonsDao.searchTaxonsLight(criterias)
            .map(a => StringUtil.stringify(a.toLight)).mkString(",") + "]"

        } else {
          // Full mode serializes the complete taxon objects through their implicit JSON writes.
          Json.toJson(taxonsDao.searchTaxons(criterias)).toString()
        }
      }
    )
  }

  def getAllTaxon(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Here ErrorUtil builds the error reply, unlike the search handler, which logs and returns a
    // bare {"error":400}.
    message.validate[QualityFilter].fold(
      error => ErrorUtil.jsonError("Error while reading quality filter : " + error.toString(), 400, logUtil = logUtil),
      qualityFilter => Json.toJson(qualityDao.getAllTaxon(qualityFilter)).toString
    )
  }
}
