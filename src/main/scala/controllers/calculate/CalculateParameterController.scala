/*
 * Computes derived quality parameters for one station's operations from a JSON request, and stores
 * the ones that are not already present. calculateOperationParameters reads the station id,
 * optional operation ids and user, then loads a map from each computed parameter code to its
 * source codes. For each pair of computed parameter and operation, it fetches the source analyses,
 * drops excluded qualifications and asks getNewAnalyse for a result. getNewAnalyse either sums the
 * source values or, for code 5907, runs one of the two calculateCalcoCarbonique methods.
 * integrationOrUpdateAnalysis then inserts the new analyses, and the reply reports how many
 * already existed and how many were inserted.
 */
package controllers.calculate

import javax.inject.Inject

import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.{QualityAnalysis, QualityFilter}
import fr.aquasys.daeau.quality.itf.QualitometerDao
import fr.aquasys.daeau.referentials.parameter.itf.ParameterDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, _}

class CalculateParameterController @Inject()(implicit qualitometerDao: QualitometerDao,
                                             calcoCarboniqueHelper: CalcoCarboniqueHelper,
                                             qualityDao: QualityDao,
                                             parameterDao: ParameterDao,
                                             logUtil: LogUtil) {

  /**
   * Expects an object with a numeric id, an optional idOperations array and a user string; a
   * missing idOperations becomes None rather than a validation error.
   */
  val operationsRead: Reads[(Int, Option[Seq[Int]], String)] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "idOperations").readNullable[Seq[Int]] and
    (JsPath \ "user").read[String]
  ).tupled

  /**
   * Keeps at most four decimals with no grouping separator; sumValue uses it to round its sums.
   */
  val formatter = new java.text.DecimalFormat("###.####")
  /**
   * Analyses whose qualification is one of these codes are left out of every calculation; an
   * analysis with no qualification is treated as "1" and kept.
   */
  val excludeQualification = Seq("2", "3")

  def calculateOperationParameters(message: JsValue, headers: Map[String, Any], module: String, user: String) = {

    // Both a validation failure and an unknown station return the string form of {"error":400}
    // instead of throwing. The user bound from the message shadows the method's user argument, so
    // inserts are attributed to the user read from the message.
    message.validate[(Int, Option[Seq[Int]], String)](operationsRead).fold(
      errors => {
        logUtil.error(s"Error validate Json to calculate parameters for station operations :\n${JsError.toJson(errors).toString()}")
        Json.obj("error" -> 400).toString
      },
      { case(idStation, idOperations, user) =>
        this.qualitometerDao.get(idStation) match {
          case Some(qualitometer) =>
            val calculateParameters = getMapCalculateParameters()
            val filterOperation = QualityFilter(qualitometer = Some(Seq(idStation)), operation = idOperations)
            val operations = this.qualityDao.getOperations(filterOperation)
            // Each computed parameter is crossed with each operation, and each pair yields at most
            // one new analysis.
            val newAnalysis = calculateParameters.flatMap(param => {
              operations.flatMap(ope => {
                val filterAnalysis = QualityFilter(qualitometer = Some(Seq(idStation)), operation = Some(Seq(ope.id.toInt)), parameter = Some(param._2))
                val analysis = this.qualityDao.getAnalysis(filterAnalysis)
                val filteredAnalysis = analysis.filter(a => !excludeQualification.contains(a.qualification.getOrElse("1")))
                getNewAnalyse(param._1, filteredAnalysis)
              })}
            ).toSeq
            val updateOrInsert = integrationOrUpdateAnalysis(newAnalysis, user)
            Json.obj("alreadyExist" -> updateOrInsert._1 ,"insert" -> updateOrInsert._2).toString()
          case None =>
            logUtil.error(s"Qualitometer doesn't exist for id $idStation")
            Json.obj("error" -> 400).toString()
        }
      }
    )
  }

  /**
   * Keeps only parameters with a non-empty computedParameterCode, e.g. "a;b,c" gives Seq(a, b, c);
   * if a code appears twice, toMap keeps its last entry.
   */
  def getMapCalculateParameters(): Map[String, Seq[String]] = {
    val parameters = parameterDao.getCalculateParameter
    parameters.filter(parameter => !parameter.computedParameterCode.getOrElse("").isEmpty).map(param => {
      param.code -> splitOption(param.computedParameterCode)
    }).toMap
  }

  /**
   * Splits on either ';' or ','. The Some pattern fails on None, so callers must pass a defined
   * value; getMapCalculateParameters only passes non-empty ones.
   */
  def splitOption(stringToSplit: Option[String]): Seq[String] = {
    val Some(stringParam) = stringToSplit
    stringParam.split(";|,")
  }

  /**
   * Station, operation and sample ids are taken from the first analysis, so all inputs are
   * expected to share one operation; an empty input gives None.
   */
  def getNewAnalyse(parameter: String, analysis: Seq[QualityAnalysis]): Option[QualityAnalysis] = {
    if (analysis.nonEmpty) {
      val qualitometerId = analysis.head.qualitometer
      val operationId = analysis.head.operation
      val sampleId = analysis.head.sample
      if (parameter.equals("5907")) {
        var result = Double.NaN
        // True only when every source analysis has parameter 1302, which selects the pH-difference
        // path; otherwise the five-value path is used.
        val withPH = analysis.forall(_.parameter.contains("1302"))

        if (withPH) {
          logUtil.info(s"Calculating 5907 with pH for operation $operationId")
          result = calculateCalcoCarboniqueWithPH(analysis)
        } else {
          logUtil.info(s"Calculating 5907 with temperature, ph, TAC, Calcium, Résidu Sec for operation $operationId")
          result = calculateCalcoCarbonique(analysis)
        }
        // NaN means a needed value was missing, so nothing is created; on the pH path the
        // difference is mapped through getSandreValue before it is stored.
        if (!result.isNaN) {
          Some(createAnalysis(parameter, if (withPH) calcoCarboniqueHelper.getSandreValue(result) else result, qualitometerId, operationId, sampleId))
        } else {
          None
        }
      } else {
        Some(createAnalysis(parameter, sumValue(analysis), qualitometerId, operationId, sampleId))
      }
    } else {
      None
    }
  }

  /**
   * Keeps the last in-situ pH (localization "1") and the last pH with any other localization,
   * ignoring analyses with no result or no localization. E.g. 7.8 and 7.5 give about 0.3; if
   * either value is missing the result is NaN.
   */
  def calculateCalcoCarboniqueWithPH(analysis: Seq[QualityAnalysis]): Double = {
    var phE: Double = Double.NaN
    var phinSitu: Double = Double.NaN
    analysis.map(ana => ana.result match {
      case Some(r) =>
        ana.localization match {
          case Some(l) =>
            l match {
              case "1" => phinSitu = r
              case _ => phE = r
            }
          case None => ()
        }
      case None => ()
    })
    if (!phE.isNaN && !phinSitu.isNaN) {
      phE - phinSitu
    } else {
      Double.NaN
    }
  }

  def calculateCalcoCarbonique(analysis: Seq[QualityAnalysis]): Double = {
    // Parameters:
    // Température: 1301
    // PH: 1302
    // TAC: 1347
    // Calcium: 1374
    // Résidu sec: 5541

    var temperature: Double = Double.NaN
    var ph: Double = Double.NaN
    var tac: Double = Double.NaN
    var calcium: Double = Double.NaN
    var residuSec: Double = Double.NaN
    // For each code the last analysis with a result wins; other codes are ignored.
    analysis.map(ana => ana.result match {
      case Some(r) =>
        ana.parameter match {
          case Some(l) =>
            l match {
              case "1301" => temperature = r
              case "1302" => ph = r
              case "1347" => tac = r
              case "1374" => calcium = r
              case "5541" => residuSec = r
              case _ => ()
            }
          case None => ()
        }
      case None => ()
    })
    if (!temperature.isNaN
      && !ph.isNaN
      && !tac.isNaN
      && !calcium.isNaN
      && !residuSec.isNaN) {
      // The helper result is binned into classes 0 to 4: below -0.3 gives 0, [-0.3, -0.2) gives 1,
      // [-0.2, 0.2] gives 2, (0.2, 0.3] gives 3, and above 0.3 gives 4; e.g. -0.25 gives 1 and 0.3
      // gives 3.
      val result = calcoCarboniqueHelper.calculate(temperature, ph, tac, calcium, residuSec)
      if (result < -0.3) {
        0
      } else if (result >= -0.3 && result < -0.2) {
        1
      } else if (result >= -0.2 && result <= 0.2) {
        2
      } else if (result > 0.2 && result <= 0.3) {
        3
      } else {
        4
      }
    } else {
      Double.NaN
    }
  }

  def sumValue(analysis: Seq[QualityAnalysis]): Double = {
    formatter.format(analysis.map(analysis => analysis.result match {
      case Some(result) => getValue(analysis, result)
      case None => 0
    }).sum).replace(",",".").toDouble
  }

  def getValue(analysis: QualityAnalysis, result: Double): Double = {
    analysis.remark match {
      case Some(remarkCode) =>
        // Remark code "10" counts as half of the result
        if (remarkCode == "10") result/2
        else result
      case None => result
    }
  }

  /**
   * New analyses always carry remark "1" and qualification "1", so the excludeQualification filter
   * keeps them when they are read back.
   */
  def createAnalysis(parameter: String, result: Double, qualitometer: Double, operation: Double, sample: Double): QualityAnalysis = {
    QualityAnalysis(qualitometer, 0, sample, operation, parameter = Some(parameter), result = Some(result), remark = Some("1"),
      qualification = Some("1"))
  }

  /**
   * Returns (already existing, inserted). An analysis that already exists for the same station,
   * operation and parameter is counted and left unchanged, never updated; otherwise it is created
   * and counted as inserted. E.g. three new analyses, one of which already exists, give (1, 2).
   */
  def integrationOrUpdateAnalysis(analysis: Seq[QualityAnalysis], user: String): (Int, Int) = {
    analysis.foldLeft((0,0))((result, analyse) => {
      val filters = QualityFilter(qualitometer = Some(Seq(analyse.qualitometer.toInt)), operation = Some(Seq(analyse.operation.toInt)), parameter = analyse.parameter.map(p => Seq(p)))
      val existingAnalysis = this.qualityDao.getAnalysis(filters)
      existingAnalysis.length match {
        case x if x > 0 => (result._1 + 1, result._2)
        case _ => this.qualityDao.createAnalysis(analyse, user)
          (result._1, result._2 + 1)
      }
    })
  }
}
