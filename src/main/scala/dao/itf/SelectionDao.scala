/*
 * Declares reads of selections (all of them, or by list type with a user's rights) and of a
 * selection's parameters, plus bulk updates that return counts. Bound by default to
 * AnormSelectionDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormSelectionDao
import domain.SelectionWithRights
import domain.input.{SelectionParameterInput, SelectionUpdateInput}
import domain.output.SelectionParameterOutput
import model.Selection

@ImplementedBy(classOf[AnormSelectionDao])
trait SelectionDao {
  def getAll(): Seq[Selection]
  def get(typeList: Double, user: String): Seq[SelectionWithRights]
  def getSelectionParameters(code: String): Seq[SelectionParameterOutput]
  def updateSelections(input: Seq[SelectionUpdateInput]): Int
  def setSelectionParameters(parameters: Seq[SelectionParameterInput]): Int
}
