// Stand-in for the maker's data library (fr.aquasys.daeau): the saved researches.
package fr.aquasys.daeau.quality.itf

import anorm.SqlParser.scalar
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.model.SavedResearch
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormSavedResearchDao])
trait SavedResearchDao {
  def getAll: Seq[SavedResearch]
  def getAllByUser(user: String): Seq[SavedResearch]
  def get(id: Long): Option[SavedResearch]

  /** (the new id, the count inserted) */
  def create(research: SavedResearch, user: String): (Long, Int)

  def update(id: Long, research: SavedResearch, user: String): Int
  def delete(id: Long): Int
}

class AnormSavedResearchDao @Inject()(database: Database) extends SavedResearchDao {
  override def getAll: Seq[SavedResearch] = database.withConnection { implicit c =>
    SQL"select * from recherches_sauvegardees order by code".as(SavedResearch.parser.*)
  }

  override def getAllByUser(user: String): Seq[SavedResearch] = database.withConnection { implicit c =>
    SQL"select * from recherches_sauvegardees where login = $user order by code".as(SavedResearch.parser.*)
  }

  override def get(id: Long): Option[SavedResearch] = database.withConnection { implicit c =>
    SQL"select * from recherches_sauvegardees where code = $id".as(SavedResearch.parser.singleOpt)
  }

  override def create(r: SavedResearch, user: String): (Long, Int) = database.withConnection { implicit c =>
    SQL"""insert into recherches_sauvegardees (nom, parametres, login, datemaj, loginmaj)
          values (${r.name}, ${r.parameters}, $user, now(), $user) returning code"""
      .as(scalar[Long].singleOpt).fold((0L, 0))((_, 1))
  }

  override def update(id: Long, r: SavedResearch, user: String): Int = database.withConnection { implicit c =>
    SQL"""update recherches_sauvegardees set nom = ${r.name}, parametres = ${r.parameters},
          loginmaj = $user, datemaj = now() where code = $id""".executeUpdate()
  }

  override def delete(id: Long): Int = database.withConnection { implicit c =>
    SQL"delete from recherches_sauvegardees where code = $id".executeUpdate()
  }
}
