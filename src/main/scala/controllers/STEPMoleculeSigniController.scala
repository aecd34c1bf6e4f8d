package controllers

import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.threshold.ThresholdDao
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.DateTimeFormatUtil._
import jakarta.inject.{Inject, Singleton}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

@Singleton
class STEPMoleculeSigniController @Inject()(implicit qualityDao: QualityDao, thresholdDao: ThresholdDao, logUtil: LogUtil) {

  /** (station id, threshold code, start date, end date) */
  val moleculeSigniInput: Reads[(Int, Int, Option[DateTime], Option[DateTime])] = ((JsPath \ "id").read[Int] and
    (JsPath \ "threshold").read[Int] and (JsPath \ "startDate").readNullable[DateTime] and
    (JsPath \ "endDate").readNullable[DateTime]).tupled

  /**
   * The significant molecules of the station over the period: the parameters of the threshold (those of the station
   * or of no station) whose greatest quantified result (remark 1, in the threshold's unit when it has one) reaches
   * at least one of their thresholds; level is the number of thresholds reached.
   */
  def calculateStepMoleculeSigni(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(moleculeSigniInput).fold(
      error => ErrorUtil.jsonError("Can't read significant molecules input : " + JsError.toJson(error), 400, logUtil),
      { case (id, threshold, startDate, endDate) =>
        val thresholds = thresholdDao.findParameterThresholds(threshold).filter(t => t.parameterCode.isDefined && t.station.forall(_ == id))
        val analysis = qualityDao.getAnalysis(QualityFilter(Some(Seq(id)), parameter = Some(thresholds.flatMap(_.parameterCode)),
          startDate = startDate, endDate = endDate)).groupBy(_.parameter)
        Json.toJson(thresholds.flatMap { t =>
          val analyses = analysis.getOrElse(t.parameterCode, Nil).filter(a => t.unit.forall(a.unit.contains))
          val results = analyses.filter(_.remark.contains("1")).flatMap(_.result)
          val level = results.maxOption.map(max => Seq(t.threshold1, t.threshold2, t.threshold3, t.threshold4).flatten.count(_ <= max))
          level.filter(_ > 0).map(l => Json.obj("parameter" -> t.parameterCode, "unit" -> t.unit, "analysisNumber" -> analyses.size,
            "quantificationsNumber" -> results.size, "max" -> results.max, "average" -> results.sum / results.size, "level" -> l))
        }).toString()
      }
    )
}
