/*
 * Flattens a light control analysis into the field set that the control rules read.
 */
package model

import controllers.control.ControlAnalysisLight
import org.joda.time.DateTime

/**
 * An analysis as the control rules of domain.output.ControlManagement read it.
 */
case class Analysis(parameter: Option[String], measure: Option[Double], unit: Option[String],
                    qualification: Option[String], status: Option[String], remarkCode: Option[String],
                    quantificationLimit: Option[Double], detectionLimit: Option[Double], dateStart: Option[DateTime])

object Analysis {
  /**
   * Renames while copying: result becomes measure, remark becomes remarkCode, lq becomes
   * quantificationLimit, ld becomes detectionLimit and analysisDate becomes dateStart.
   */
  def apply(a: ControlAnalysisLight): Analysis =
    Analysis(a.parameter, a.result, a.unit, a.qualification, a.status, a.remark, a.lq, a.ld, a.analysisDate)
}
