/*
 * Answers message requests about imported quality analyses: counts per station and job execution,
 * the list of control error kinds, the non-conform analyses under a filter, and bulk updates of
 * their qualification or status. Handlers that take a body validate it first and answer a 400
 * jsonError when it does not validate. Every string they return is serialised JSON. Analyses come
 * from QualitySpecificDao.getControlAnalysisLight, and station visibility comes from
 * getAllowedQualitometerIds. Checking the analyses is delegated to ControlController.
 */
package controllers.integrationOverview

import controllers.control.{ControlController, ControlDao}
import controllers.integrationOverview.new_.IntegrationOverviewCriterias
import dao.QualitySpecific.QualitySpecificDao
import domain.input.ConformityFilter
import domain.output.ControlManagement
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.user.itf.UserStationDao
import fr.aquasys.rabbitmq.domain.JobInput
import fr.aquasys.rabbitmq.util.ErrorUtil.jsonError
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil.getAllowedQualitometerIds
import fr.aquasys.utils.DateTimeFormatUtil._
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class IntegrationOverviewController @Inject()(implicit controlController: ControlController, controlDao: ControlDao,
                                              qualitySpecificDao: QualitySpecificDao, qualityDao: QualityDao,
                                              userStationDao: UserStationDao, logUtil: LogUtil) {

  /**
   * Holds eighteen entries: codes ERR.AQ.1 to ERR.AQ.17 built from the numbered messages, followed
   * by the controller's outlier error. getAllAnalysisControl returns this list unchanged, so any
   * entry added here shows up in that answer.
   */
  val errorTypes: Seq[ControlManagement] = Seq(
    "1" -> "Le résultat est inférieur au seuil de contrôle",
    "2" -> "Le résultat est supérieur au seuil de contrôle",
    "3" -> "Le code de qualification n'est pas renseigné",
    "4" -> "Le code de statut n'est pas renseigné",
    "5" -> "En l'absence de résultat, la qualification ne peut être Correcte",
    "6" -> "En l'absence de code remarque, le statut doit être Données brute",
    "7" -> ("Si le code remarque est absent ou vaut 0 (non fait) 5 (incomptable) ou 6 (non individualisable), " +
      "le résultat de l'analyse ne doit pas être renseigné"),
    "8" -> ("Si le code remarque est différent de 0 (non fait) 5 (incomptable) ou 6 (non individualisable), " +
      "le résultat de l'analyse ne doit pas être renseigné"),
    "9" -> "Le code remarque est 1 (domaine de validité) mais le résultat n'est pas égal à la limite de quantification de la méthode",
    "10" -> "Le code remarque est 7 (Traces) ou 10 (Inférieur à la LQ) et le résultat est différent de la limite de quantification",
    "11" -> "Le code remarque est 2 (Inférieur à la limite de détection) et le résultat est différent de la limite de détection",
    "12" -> "Le code remarque est Présence ou Absence et le résultat est différent de 1 (présence) ou 2 (absence)",
    "13" -> "La date de l'analyse est antérieure à la date de début de prélèvement",
    "14" -> "Le paramètre de l'analyse n'est pas renseigné",
    "15" -> "L'unité de l'analyse n'est pas renseignée",
    "16" -> "La date de l'analyse est supérieure à la date du jour",
    "17" -> "La date du prélèvement est supérieure à la date du jour"
  ).map { case (n, message) => ControlManagement(s"ERR.AQ.$n", message) } :+ controlController.outlierError

  /** Per station (that the user may see) and job execution: analyses, operations, samples, sample dates, last import. */
  def getIntegrationOverviewResults(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Criteria that do not validate give a 400 error string instead of a result.
    message.validate[IntegrationOverviewCriterias].fold(
      error => jsonError(s"Can't validate integration overview criterias :\n${JsError.toJson(error)}", 400, logUtil),
      criterias => {
        // Groups analyses by (station, job execution) and produces one output object per group;
        // for example, analyses of station 12 from two jobs give two objects.
        val groups = qualitySpecificDao.getControlAnalysisLight(criterias.filter).groupBy(a => (a.qualitometer, a.jobExecutionId))
        // Visibility is checked once over the distinct stations of all groups, and groups of other
        // stations are dropped before sorting.
        val allowed = getAllowedQualitometerIds(user, groups.keys.map(_._1).toSeq.distinct, module, userStationDao)
        // Sorting by station and then by job execution keeps the output order stable between
        // calls.
        Json.toJson(groups.toSeq.filter(g => allowed.contains(g._1._1)).sortBy(g => (g._1._1, g._1._2)).map { case ((station, job), list) =>
          // Analyses without a sample date are ignored for startDate and endDate; when no analysis
          // in the group has one, both are empty.
          val dates = list.flatMap(_.sampleDate)
          // Analyses count every row, while operations and samples count distinct codes. Four
          // analyses on operations 1,1,2,2 and samples 7,7,7,8 give 4, 2 and 2. importDate is the
          // latest import of the group.
          Json.obj("qualitometer" -> station, "jobExecutionId" -> job, "analysisNumber" -> list.size,
            "operationNumber" -> list.map(_.operation).distinct.size, "sampleNumber" -> list.map(_.sample).distinct.size,
            "startDate" -> dates.minByOption(_.getMillis), "endDate" -> dates.maxByOption(_.getMillis),
            "importDate" -> list.flatMap(_.importDate).maxByOption(_.getMillis))
        }).toString()
      }
    )

  /**
   * Ignores its body and always returns errorTypes as JSON.
   */
  def getAllAnalysisControl(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(errorTypes).toString()

  /** The non-conform analyses with their errors; jobStartDate/jobEndDate bound the import date. */
  def getAllAnalysisConformity(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // A filter that does not validate gives a 400 error string.
    message.validate[ConformityFilter].fold(
      error => jsonError(s"Can't validate conformity filter :\n${JsError.toJson(error)}", 400, logUtil),
      f => {
        // The station criterion is at most one station. The import-date bounds are inclusive and
        // applied here in memory; once either bound is given, an analysis without an import date
        // is dropped.
        val analyses = qualitySpecificDao.getControlAnalysisLight(QualityFilter(f.stationId.map(Seq(_)), startDate = f.startDate,
          endDate = f.endDate, jobExecutionId = f.jobExecutionId)).filter(a =>
          f.jobStartDate.forall(d => a.importDate.exists(!_.isBefore(d))) && f.jobEndDate.forall(d => a.importDate.exists(!_.isAfter(d))))
        // Operations are loaded only when a producer or campaign criterion needs them. They cover
        // every station of the loaded analyses and are keyed by (station, operation code) to match
        // an analysis.
        val operations = if (f.producers.isEmpty && f.campaign.isEmpty) Map.empty[(Double, Double), model.Operation]
          else qualityDao.getOperations(QualityFilter(Some(analyses.map(_.qualitometer.toInt).distinct))).map(o => (o.qualitometer, o.id) -> o).toMap
        // With neither producer nor campaign criterion every analysis passes; with one of them, an
        // analysis whose operation was not found is dropped.
        val selected = analyses.filter { a =>
          val operation = operations.get((a.qualitometer, a.operation))
          f.producers.forall(p => operation.flatMap(_.producer).exists(id => p.contains(id.toInt))) &&
            f.campaign.forall(c => operation.flatMap(_.campaignCode).contains(c))
        }
        // The threshold list holds zero or one entry. The third argument is true unless
        // conformitySandre is given as false, and the fourth is true only when outliers is given
        // as true. Analyses without errors are removed from the answer.
        Json.toJson(controlController.control(selected, f.threshold.toSeq, !f.conformitySandre.contains(false), f.outliers.contains(true))
          .filter(_.errors.nonEmpty)).toString()
      }
    )

  def updateAnalysisConformity(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // inputRead rejects a body that has neither qualification nor status. Each listed analysis
    // gets the same values, and the counts returned by updateAnalysis are summed into update.
    message.validate(AnalyseConformityInput.inputRead).fold(
      error => jsonError(s"Can't validate analysis conformity :\n${JsError.toJson(error)}", 400, logUtil),
      input => Json.obj("update" -> input.analysis.map(controlDao.updateAnalysis(_, input.qualification, input.status)).sum).toString()
    )

  /** The post control of the job execution's analyses on their outliers only. */
  def outlierQualityJob(jobInput: JobInput): Unit = controlController.postControl(jobInput, outliersOnly = true)
}
