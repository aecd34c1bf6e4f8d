/*
 * Declares specimen insertion returning an optional Double, bound to AnormSpecimenDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormSpecimenDao
import model.Specimen

@ImplementedBy(classOf[AnormSpecimenDao])
trait SpecimenDao {
  def insert(specimen: Specimen): Option[Double]
}
