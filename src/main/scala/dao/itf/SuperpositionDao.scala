/*
 * Declares listing a login's superpositions, reading one by code, and creating, updating and
 * deleting them. Bound by default to AnormSuperpositionDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormSuperpositionDao
import domain.Superposition

@ImplementedBy(classOf[AnormSuperpositionDao])
trait SuperpositionDao {
  def getAll(login: String): Seq[Superposition]
  def get(code: Double): Option[Superposition]
  def create(superposition: Superposition, user: String): (Double, Int)
  def update(superposition: Superposition, user: String): Int
  def delete(listCode: Double): Int
}
