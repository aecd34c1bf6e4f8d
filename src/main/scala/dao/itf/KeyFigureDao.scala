/*
 * Declares five global figures, each returned as an Int, bound by default to AnormKeyFigureDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormKeyFigureDao

@ImplementedBy(classOf[AnormKeyFigureDao])
trait KeyFigureDao {
  def getAnalysisCount(): Int
  def getOperationCount(): Int
  def getParameters(): Int
  def getDenombrement(): Int
  def getCountCampaign(): Int
}
