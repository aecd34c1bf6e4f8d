/*
 * Declares insertion of one sample finality row, bound by default to AnormFinalitySamplingDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormFinalitySamplingDao
import model.FinalitySampling

@ImplementedBy(classOf[AnormFinalitySamplingDao])
trait FinalitySamplingDao {
  def insert(finalitySampling: FinalitySampling): Unit
}
