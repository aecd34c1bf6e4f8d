// Stand-in for the maker's data library (fr.aquasys.daeau): which stations a user may see.
package fr.aquasys.daeau.user.itf

import anorm._
import anorm.SqlParser.scalar
import com.google.inject.ImplementedBy
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormUserStationDao])
trait UserStationDao {
  /** None when the user sees every station (an administrator), else the ids granted in the module. */
  def getStationIds(login: String, module: String): Option[Seq[Double]]
}

class AnormUserStationDao @Inject()(database: Database) extends UserStationDao {
  override def getStationIds(login: String, module: String): Option[Seq[Double]] = database.withConnection { implicit c =>
    if (SQL"select count(*) from utilisateurs where login = $login and isadmin = '1'".as(scalar[Int].single) > 0) None
    else Some(SQL"select codestation from utilisateurs_stations where login = $login and module = $module".as(scalar[Double].*))
  }
}
