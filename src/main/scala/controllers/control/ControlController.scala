/*
 * Checks analyses and acts on the ones that fail. control gives each analysis its errors from the
 * SANDRE rule functions, from the parameter thresholds and, optionally, from an outlier test that
 * getOutliers runs on the stored history. controlAllAnalysis returns that result for a message.
 * postControl runs control on a job execution's analyses. It then deletes or qualifies the KO
 * ones, records technical events and may send a CMS report, all as PostControlParams sets.
 */
package controllers.control

import controllers.integrationOverview.{ControlParameters, ControledAnalysis}
import dao.QualitySpecific.QualitySpecificDao
import domain.input.AnalysisThresholdInput
import domain.output.ControlManagement
import domain.output.ControlManagement._
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.threshold.ThresholdDao
import fr.aquasys.rabbitmq.domain.JobInput
import fr.aquasys.rabbitmq.util.ErrorUtil.jsonError
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.{Inject, Singleton}
import model.{Analysis, Sample}
import org.joda.time.DateTime
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class ControlController @Inject()(implicit controlDao: ControlDao, qualitySpecificDao: QualitySpecificDao,
                                  thresholdDao: ThresholdDao, logUtil: LogUtil) {

  val outlierError = ControlManagement("OUTLIER", "Le résultat est une valeur aberrante")

  /** The analyses with their errors: ERR.AQ.3 to 17 when sandre, ERR.AQ.1 and 2 against the thresholds, OUTLIER when outliers. */
  def control(analyses: Seq[ControlAnalysisLight], thresholdIds: Seq[Int], sandre: Boolean, outliers: Boolean): Seq[ControledAnalysis] = {
    // Only thresholds that have a parameter code and at least one of the four limits are kept.
    val thresholds = thresholdIds.flatMap(thresholdDao.findParameterThresholds(_)).map(AnalysisThresholdInput.toAnalysisThresholdInput)
      .filter(t => t.parameterCode.isDefined && Seq(t.threshold1, t.threshold2, t.threshold3, t.threshold4).flatten.nonEmpty)
    val outlierIds = if (outliers) getOutliers(analyses) else Set.empty[Long]
    val rules = Seq[Analysis => Option[ControlManagement]](ERR_AQ_3, ERR_AQ_4, ERR_AQ_5, ERR_AQ_6, ERR_AQ_7, ERR_AQ_8, ERR_AQ_9,
      ERR_AQ_10, ERR_AQ_11, ERR_AQ_12, ERR_AQ_14, ERR_AQ_15, ERR_AQ_16)
    analyses.map { a =>
      val analysis = Analysis(a)
      val sample = a.sampleDate.map(Sample(a.sample, a.qualitometer, Some(a.operation), _))
      // ERR_AQ_13 and ERR_AQ_17 run only when the analysis has a sample date, because Sample is
      // built from it.
      val sandreErrors = if (!sandre) Nil else rules.flatMap(_(analysis)) ++
        sample.toSeq.flatMap(s => ERR_AQ_13(analysis, s) ++ ERR_AQ_17(s))
      val thresholdErrors = thresholds.filter(t => a.parameter == t.parameterCode)
        .flatMap(t => ERR_AQ_1(t, analysis) ++ ERR_AQ_2(t, analysis))
      // Errors repeated by several rules or thresholds are removed. The outlier error is then
      // added once, last, when the id was flagged.
      ControledAnalysis.fromAnalysis(a, (sandreErrors ++ thresholdErrors).distinct ++ Some(outlierError).filter(_ => outlierIds(a.id)))
    }
  }

  /** Analyses outside Tukey's fences (quartiles -/+ 1.5 IQR) of the 4 or more results of their station and parameter. */
  def getOutliers(analyses: Seq[ControlAnalysisLight]): Set[Long] = {
    // The history holds every stored result for the same stations and parameters. It is grouped by
    // (station, parameter) and sorted ascending so quantile can index it.
    val history = qualitySpecificDao.getControlAnalysisLight(QualityFilter(Some(analyses.map(_.qualitometer.toInt).distinct),
      parameter = Some(analyses.flatMap(_.parameter).distinct))).groupBy(a => (a.qualitometer, a.parameter))
      .view.mapValues(_.flatMap(_.result).sorted).toMap
    def quantile(v: Seq[Double], p: Double) = {
      // This interpolates linearly between ranks. For [1,2,3,4,100], p 0.25 gives i = 1 and Q1 =
      // 2, and p 0.75 gives Q3 = 4. The fences are then -1 and 7, so 100 is an outlier.
      val i = p * (v.size - 1)
      v(i.toInt) + (i - i.toInt) * (v(math.min(i.toInt + 1, v.size - 1)) - v(i.toInt))
    }
    // An analysis with no result, or whose group has fewer than four values, is never flagged.
    analyses.filter(a => a.result.exists(r => history.get((a.qualitometer, a.parameter)).exists(v => v.size >= 4 && {
      val (q1, q3) = (quantile(v, 0.25), quantile(v, 0.75))
      r < q1 - 1.5 * (q3 - q1) || r > q3 + 1.5 * (q3 - q1)
    }))).map(_.id).toSet
  }

  def controlAllAnalysis(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[ControlParameters].fold(
      error => jsonError(s"Can't validate control parameters :\n${JsError.toJson(error)}", 400, logUtil),
      p => Json.toJson(control(qualitySpecificDao.getControlAnalysisLight(p.criterias.filter), p.threshold.toSeq, sandre = true, outliers = false)).toString()
    )

  def jobPostControl(jobInput: JobInput): Unit = postControl(jobInput, outliersOnly = false)

  /**
   * Controls the job execution's analyses; unless noChangesKo, deletes (autoDeleteKo) or qualifies the KO ones; a technical
   * event per station with KO analyses; a CMS report when the last one is alertDelayDays old.
   */
  def postControl(jobInput: JobInput, outliersOnly: Boolean): Unit = jobInput.parameters.validate[PostControlParams].fold(
    error => logUtil.error(s"Can't validate post control parameters :\n${JsError.toJson(error)}"),
    p => {
      val analyses = qualitySpecificDao.getControlAnalysisLight(QualityFilter(jobExecutionId = Some(jobInput.jobExecutionId)))
      val thresholds = if (outliersOnly) Nil else Seq(p.impossibilityThreshold, p.improbabilityThreshold).flatten
      // With outliersOnly, only the outlier test runs. Otherwise the SANDRE rules run unless
      // conformitySandre is false, and the outlier test runs when outlier is true.
      val ko = control(analyses, thresholds, !outliersOnly && !p.conformitySandre.contains(false), outliersOnly || p.outlier.contains(true))
        .filter(_.errors.nonEmpty)
      if (!p.noChangesKo.contains(true)) {
        // noChangesKo leaves KO analyses untouched. Otherwise autoDeleteKo takes precedence over
        // qualification and status.
        if (p.autoDeleteKo.contains(true)) controlDao.deleteAnalysis(ko.map(_.id))
        else if (p.qualificationKo.isDefined || p.statusKo.isDefined) ko.foreach(controlDao.updateAnalysis(_, p.qualificationKo, p.statusKo))
      }
      val report = ko.groupBy(_.qualitometer).map { case (station, list) =>
        // One comment per station gives its KO count and distinct error codes. It is used both for
        // the technical event and for that station's report line.
        val comment = s"Contrôle automatique : ${list.size} analyse(s) non conforme(s) (${list.flatMap(_.errors.map(_.code)).distinct.mkString(", ")})"
        if (p.createThechnicalEvent.contains(true)) controlDao.createTechnicalEvent(station, comment, jobInput.user, jobInput.jobExecutionId)
        s"Station ${station.toLong} : $comment"
      }
      // A report needs KO analyses and createCMS set. A None delay also passes, and a missing
      // alertDelayDays counts as 0.
      if (ko.nonEmpty && p.createCMS.contains(true) && controlDao.getLastCMSDelay(jobInput.jobExecutionId).forall(_ >= p.alertDelayDays.getOrElse(0)))
        controlDao.createCMS(s"Rapport de contrôle automatique des analyses (Traitement d'exécution n° ${jobInput.jobExecutionId}) ${DateTime.now.toString("dd/MM/yyyy")}",
          report.mkString("\n"), p.cmsCategory, p.cmsStatus, jobInput.user)
      logUtil.info(s"Post control of job execution ${jobInput.jobExecutionId}: ${analyses.size} analyses, ${ko.size} KO")
    }
  )
}
