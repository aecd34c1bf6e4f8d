/*
 * Answers two JSON queries for qualitometer lists through the injected DAO: one by taxon and one
 * by job filter. Each method validates the message first. A failure is logged as an error and
 * answered with {"error":400}; otherwise the DAO result is serialised with Play JSON.
 */
package controllers

import fr.aquasys.daeau.quality.domain.input.QualitometerListJobFilter
import fr.aquasys.daeau.quality.domain.output.QualitometerListOutput
import fr.aquasys.daeau.quality.itf.QualitometerListDao
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.Inject
import play.api.libs.json.{JsError, JsValue, Json}

class QualitometerListController @Inject()(implicit logUtil: LogUtil, qualitometerListDao: QualitometerListDao) {

  def getQualitometerbyTaxon(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // readCode produces a pair, and its two parts are passed in order as the two arguments of
    // getQualitometersByTaxon.
    message.validate(QualitometerListOutput.readCode).fold(
      error => {
        logUtil.error("Error validate Json to get qualitometer by taxon :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      pair =>
        Json.toJson(qualitometerListDao.getQualitometersByTaxon(pair._1, pair._2)).toString()
    )
  }

  def getQualitometerByJob(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The job filter is decoded with its implicit Reads, and the DAO returns qualitometer codes
    // for it.
    message.validate[QualitometerListJobFilter].fold(
      error => {
        logUtil.error("Error validate Json to get qualitometer by job :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      jobFilter =>
        Json.toJson(qualitometerListDao.getQualitometersCodeByJob(jobFilter)).toString()
    )
  }

}
