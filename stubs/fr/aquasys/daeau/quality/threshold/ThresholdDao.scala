// Stand-in for the maker's data library (fr.aquasys.daeau): the thresholds and their parameter thresholds.
package fr.aquasys.daeau.quality.threshold

import anorm._
import com.google.inject.ImplementedBy
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormThresholdDao])
trait ThresholdDao {
  /** The shared thresholds and the user's own; every threshold for an administrator. */
  def getAll(user: String): Seq[Threshold]

  def get(code: Int, thresholdType: Option[String] = None): Option[Threshold]
  def findParameterThresholds(code: Int, thresholdType: Option[String] = None): Seq[ParameterThreshold]
  def updateThreshold(threshold: Threshold): Int

  /** Updates each existing threshold and replaces its parameter thresholds; the count of thresholds updated. */
  def updateThresholds(inputs: Seq[ThresholdUpdateInput], login: String): Int
}

class AnormThresholdDao @Inject()(database: Database) extends ThresholdDao {
  override def getAll(user: String): Seq[Threshold] = database.withConnection { implicit c =>
    SQL"""select * from seuils s where s.login is null or s.login = $user
            or exists (select 1 from utilisateurs u where u.login = $user and u.isadmin = '1') order by s.code""".as(Threshold.parser.*)
  }

  override def get(code: Int, thresholdType: Option[String]): Option[Threshold] = database.withConnection { implicit c =>
    SQL"select * from seuils where code = $code and ($thresholdType::varchar is null or typeseuil = $thresholdType)"
      .as(Threshold.parser.singleOpt)
  }

  override def findParameterThresholds(code: Int, thresholdType: Option[String]): Seq[ParameterThreshold] = database.withConnection { implicit c =>
    SQL"""select * from seuils_parametres where codeseuil = $code and ($thresholdType::varchar is null or typeseuil = $thresholdType)
          order by codeparametre""".as(ParameterThreshold.parser.*)
  }

  override def updateThreshold(t: Threshold): Int = database.withConnection { implicit c =>
    SQL"update seuils set nom = ${t.name}, typeseuil = ${t.thresholdType}, login = ${t.login} where code = ${t.code}".executeUpdate()
  }

  override def updateThresholds(inputs: Seq[ThresholdUpdateInput], login: String): Int = database.withTransaction { implicit c =>
    inputs.map { case ThresholdUpdateInput(t, parameters) =>
      val updated = SQL"""update seuils set nom = ${t.name}, typeseuil = ${t.thresholdType}, loginmaj = $login, datemaj = now()
                          where code = ${t.code}""".executeUpdate()
      if (updated > 0) {
        SQL"delete from seuils_parametres where codeseuil = ${t.code}".executeUpdate()
        parameters.foreach(p => SQL"""insert into seuils_parametres values (${p.parameterCode}, ${p.unit}, ${p.threshold1}, ${p.threshold2},
            ${p.threshold3}, ${p.threshold4}, ${t.code}, ${p.listType}, ${p.stationType}, ${p.frType}, ${p.elementCode},
            ${p.seasonality}, ${p.fishCode}, ${p.calciumClass}, ${p.ph}, ${p.station}, ${p.fraction}, ${p.thresholdType},
            ${p.display}, ${p.discriminant})""".executeUpdate())
      }
      updated
    }.sum
  }
}
