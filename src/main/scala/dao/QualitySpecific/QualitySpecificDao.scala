/*
 * Declares queries over a quality station: statistics, parameter quantification counts, operation
 * listings, control analyses, and the networks tied to one operation, which can be read or
 * replaced. Guice binds AnormQualitySpecificDao unless another binding is given.
 */
package dao.QualitySpecific

import java.sql.Connection

import com.google.inject.ImplementedBy
import controllers.control.ControlAnalysisLight
import controllers.operations.OperationListSpecific
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter

@ImplementedBy(classOf[AnormQualitySpecificDao])
trait QualitySpecificDao {

  def getQualitometerStats(id:Double): Option[QualityDataStats]

  def getQuantifications(id:Double, selectedParams:Option[Seq[String]], excludedParams:Option[Seq[String]], nbParameters:Int): Seq[(String,Int,Int)]

  def getOperationsListSpecific(id: Double): Seq[OperationListSpecific]

  def getControlAnalysisLight(filter: QualityFilter): Seq[ControlAnalysisLight]

  def getOperationNetworks(qualitoId: Double, operationId: Int): Seq[String]

  /**
   * Same lookup as getOperationNetworks, but it runs on the Connection the caller passes in, so it
   * can sit inside the caller's own unit of work.
   */
  def getOperationNetworksWC(qualitoId: Double, operationId: Int)(implicit c : Connection): Seq[String]

  def setOperationNetworks(qualitoId: Double, operationId: Int, networks: Seq[String]): Int
}
