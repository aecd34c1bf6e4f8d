package controllers

import jakarta.inject.Inject
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.rabbitmq.util.ErrorUtil._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._
import fr.aquasys.utils.CommonReadUtil._

/**
  * Controller use by the rabbitMQ server to get a json response to a json request
  *
  * @param logUtil            handle log in the terminal
  * @param qualityDao         instance of the bridge between the data and the web service
  */
class SampleController @Inject()(implicit logUtil : LogUtil, qualityDao: QualityDao){

  /**
    * Get sampleId and station Id to get the right sample
    */
  val sampleReads: Reads[(Int, Int)] = {
    (
      (JsPath \ "qualitometerId").read[Int] and
        (JsPath \ "sampleId").read[Int]
      ).tupled
  }

  /**
    * Get information about a sample
    *
    * @param message body from the request received throw the rabbitMQ server
    * @param headers header from the request received throw the rabbitMQ server
    * @param module module that sent the request
    * @param user user use by the hhtp request
    *
    * @return a json of the sample and station link of the sample with them data
    */
  def getSample(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Both branches return a String, so a malformed request is answered with an error body rather
    // than an exception.
    message
      .validate[(Int, Int)](sampleReads)
      .fold(
        error => {
          // Both qualitometerId and sampleId must be Int fields; a missing or mistyped field lands
          // here.
          jsonError("Error validate Json to get sample :\n" + JsError.toJson(error).toString(), 400)
        },
        input => {
          val qualitoId = input._1
          val sampleId = input._2

          // Only the first matching sample is returned and any others are dropped; no match gives
          // a plain {"error":404} object instead of a jsonError response.
          qualityDao.getSamples(QualityFilter(Some(Seq(qualitoId)),
            sampleIds = Some(Seq(sampleId)))).headOption match {
            case Some(sampleResult) => Json.toJson(sampleResult).toString()
            case None => Json.obj("error" -> 404).toString()
          }

        }
      )
  }

  /**
    * Get station and operation id to get the right sample
    */
  val sampleReadsByOperation: Reads[(Int, Int)] = {
    (
      (JsPath \ "qualitometerId").read[Int] and
        (JsPath \ "operationId").read[Int]
      ).tupled
  }

  /**
    * Get information about a sample
    *
    * @param message body from the request received throw the rabbitMQ server
    * @param headers header from the request received throw the rabbitMQ server
    * @param module module that sent the request
    * @param user user use by the hhtp request
    *
    * @return a json of the sample and station link of the sample with them data
    */
  def getSampleByOperationId(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message
      .validate[(Int, Int)](sampleReadsByOperation)
      .fold(
        error => {
          jsonError("Error validate Json to get sample :\n" + JsError.toJson(error).toString(), 400)
        },
        input => {
          val qualitoId = input._1
          val operationId = input._2

          // The operation id is passed as the second positional argument of QualityFilter, while
          // getSample passes sampleIds by name, so reordering QualityFilter's fields changes what
          // this lookup filters on.
          qualityDao.getSamples(QualityFilter(Some(Seq(qualitoId)),
            Some(Seq(operationId)))).headOption match {
            case Some(sampleResult) => Json.toJson(sampleResult).toString()
            case None => Json.obj("error" -> 404).toString()
          }
        }
      )
  }

  /**
    * Get all the samples of a station
    */
  def getAllByStation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Unlike the single-sample lookups, an empty result is not an error here and is serialized as
    // an empty JSON list.
    message
      .validate[Int](idReads)
      .fold(
        error => {
          jsonError("Error validate Json to get samples :\n" + JsError.toJson(error).toString())
        },
        stationId =>
          Json.toJson(
            qualityDao.getSamples(QualityFilter(Some(Seq(stationId))))
          ).toString()
      )
  }
}
