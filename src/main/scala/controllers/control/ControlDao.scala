/*
 * Declares the persistence operations on controlled analyses, technical events and CMS entries,
 * which callers use through this trait while Guice supplies the implementation.
 */
package controllers.control

import controllers.integrationOverview.ControledAnalysis

import com.google.inject.ImplementedBy

/**
 * Guice injects AnormControlDao wherever ControlDao is requested, unless another binding is given.
 */
@ImplementedBy(classOf[AnormControlDao])
trait ControlDao {
  def updateAnalysis(analysis : ControledAnalysis, qualification : Option[Int], status: Option[Int]) : Int
  /**
   * Written without a result type, so it returns Unit and, unlike the other writes, gives callers
   * no count back.
   */
  def createTechnicalEvent(stationId : Double,comment : String, user : String, jobExecutionId : Long)
  def getLastCMSDelay(jobExecutionId : Long) : Option[Int]
  def deleteAnalysis(ids: Seq[Long]): Int
  def createCMS(title: String, comment: String, category: Option[Int], status: Option[Int], user: String): Int
}
