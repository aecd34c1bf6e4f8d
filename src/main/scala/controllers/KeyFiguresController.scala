/*
 * Gathers five figures from the key-figure DAO and returns them as a JSON array of labelled
 * figures. The message, headers, module and user arguments are not read.
 */
package controllers

import dao.itf.KeyFigureDao
import jakarta.inject.Inject
import model.KeyFigure
import play.api.libs.json.{JsValue, Json}

class KeyFiguresController @Inject()(implicit keyFigureDao: KeyFigureDao) {

  def getKeyFigures(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    val analysis = keyFigureDao.getAnalysisCount()
    val keyFigureAnalysis = KeyFigure(analysis.toString, "analysis")
    val operations = keyFigureDao.getOperationCount()
    val keyFigureOperations = KeyFigure(operations.toString, "operations")
    val parametersTab = keyFigureDao.getParameters()
    val keyFigureParameters = KeyFigure(parametersTab.toString, "parameters")
    val denombrements = keyFigureDao.getDenombrement()
    val keyFigureDenombrement = KeyFigure(denombrements.toString, "counting")
    val campaigns = keyFigureDao.getCountCampaign()
    val keyFigureCampaign = KeyFigure(campaigns.toString, "campaigns")

    // The array keeps this order: analysis, operations, parameters, counting, campaigns. Each DAO
    // value is turned into text with toString before it is wrapped.
    val result = List(keyFigureAnalysis,keyFigureOperations,
      keyFigureParameters,keyFigureDenombrement, keyFigureCampaign)
    Json.toJson(result).toString()
  }

}
