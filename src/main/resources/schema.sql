-- Schema of the quality service (PostgreSQL). Loaded with: psql -d quality -f schema.sql

-- Users and the stations they may see
create table utilisateurs (login varchar primary key, codeintervenant integer, isadmin varchar(1));
create table utilisateurs_stations (login varchar not null, module varchar not null, codestation double precision not null);

-- Stations
create table qualitometres (
  codequalitometre double precision primary key,
  code varchar not null,
  nom varchar,
  typequalitometre varchar, x double precision, y double precision, projection integer, altitude double precision, codecommune varchar,
  codebassinversant varchar, codemassedeau varchar, codecontact double precision, datemaj timestamp, loginmaj varchar
);

-- Operations of a station
create table qualitometres_points_operations (
  codequalitometre double precision not null,
  codeoperation double precision not null,
  datedebut timestamp,
  heuredebut timestamp,
  datefin timestamp,
  heurefin timestamp,
  longueur double precision,
  largeurmoyenne double precision,
  interpretation varchar,
  codequalification double precision,
  codestatut double precision,
  commentaire varchar,
  modeconservationprincipal double precision,
  modeconservationsecondaire double precision,
  surfacemouillee double precision,
  situationparticuliere double precision,
  codepoint double precision,
  codedeterminateur double precision,
  codeproducteur double precision,
  codepreleveur double precision,
  codesupport double precision,
  protocolebiologique double precision,
  vitesse varchar,
  ombrage double precision,
  continu varchar,
  commentaireresultat varchar,
  microprelevement varchar,
  saisonnalite double precision,
  localisation varchar,
  contactproducteur double precision,
  contactpreleveur double precision,
  contactdeterminateur double precision,
  methodeanalyse integer,
  accreditation varchar,
  autorisationbancarisation varchar,
  codecampagne double precision,
  datemaj timestamp,
  loginmaj varchar,
  primary key (codequalitometre, codeoperation)
);

-- Samples (samplings) of an operation
create table prelevements (
  numprelevement double precision primary key,
  codequalitometre double precision not null,
  codeoperation double precision,
  datedebut timestamp not null,
  heuredebut timestamp,
  codepoint double precision,
  refproducteur varchar,
  codelaboratoire double precision,
  numeroanalyse varchar,
  refanalyse varchar,
  codefraction varchar
);

-- Parameters referential
create table parametres (
  codeparametre varchar primary key,
  nom varchar,
  nature varchar,
  typeparametre varchar,
  codeparametrecalcule varchar
);

-- Analyses
create table chroniques_analyses (
  numanalyse bigserial primary key,
  codequalitometre double precision not null,
  numprelevement double precision not null,
  codeoperation double precision not null,
  dateanalyse timestamp,
  codeparametre varchar,
  codeunite varchar,
  resultat double precision,
  coderemarque varchar,
  codesupport double precision,
  codelocalisation varchar,
  lq double precision,
  ld double precision,
  seuilsaturation double precision,
  codequalification varchar,
  statutmesure varchar,
  codefraction varchar,
  codelaboratoire double precision,
  codemethode varchar,
  jobexecutionid bigint,
  dateimport timestamp,
  datemaj timestamp,
  loginmaj varchar,
  numechantillon integer
);

-- C1: indices, taxons, hydrobio lists, covers and elementary samples of operations
create table qualitometres_operations_indices (
  codequalitometre double precision not null,
  codeoperation double precision not null,
  numindice double precision not null,
  codeparametre varchar not null,
  resultat double precision,
  datemesure timestamp,
  coderemarque varchar,
  datemaj timestamp,
  loginmaj varchar,
  primary key (codequalitometre, codeoperation, numindice)
);
create table taxons (codetaxon varchar primary key, nom varchar, codetaxoncalcule varchar);
create table qualitometres_operations_prelevements (
  codequalitometre double precision not null,
  codeoperation double precision not null,
  numprelevement double precision not null,
  codetaxon varchar,
  denombrementa double precision,
  denombrementb double precision,
  denombrementc double precision,
  denombrementc2 double precision,
  primary key (codequalitometre, codeoperation, numprelevement)
);
create table qualitometres_operations_recouvrements (
  codequalitometre double precision not null,
  codeoperation double precision not null,
  numrecouvrement double precision not null,
  codesubstrat varchar,
  recouvrement double precision,
  primary key (codequalitometre, codeoperation, numrecouvrement)
);
create table qualitometres_operations_microprelevements (
  codequalitometre double precision not null,
  codeoperation double precision not null,
  nummicroprelevement double precision not null,
  codesubstrat varchar,
  vitesse varchar,
  hauteureau double precision,
  phase varchar,
  commentaire varchar,
  primary key (codequalitometre, codeoperation, nummicroprelevement)
);

-- Campaigns, selections, superpositions
create table campagnes (
  codecampagne double precision primary key,
  nom varchar,
  typecampagne integer,
  typedemande varchar,
  datefinapplication varchar
);
create table campagnes_sites (codecampagne double precision not null, codesite double precision not null);
create table analyses_parametres_selections_titre (code varchar primary key, nom varchar, typeliste double precision, codeparent varchar, defaut varchar);
create table analyses_parametres_selections (
  code varchar not null,
  num integer not null,
  codeparametre varchar,
  codeunite varchar,
  typeliste double precision,
  primary key (code, num)
);
create table analyses_selections_droits (code varchar not null, login varchar, codeintervenant integer);
create table qualitometres_superpositions (
  codeliste double precision primary key,
  typeliste double precision,
  titre varchar,
  datedebut timestamp,
  datefin timestamp,
  horizon varchar,
  regroupement varchar,
  parametre varchar,
  unite varchar,
  typeseuil varchar,
  typeaffichage varchar,
  categorieliste varchar,
  typedonnees varchar,
  seuil varchar,
  selection varchar,
  donneesupseuil varchar,
  statut varchar,
  qualification varchar,
  support double precision,
  phase varchar,
  protocole varchar,
  producteur double precision,
  loginmaj varchar,
  datemaj timestamp,
  codefiltre double precision,
  codelabo double precision,
  codequalitometre double precision,
  typestation varchar,
  codereseau double precision
);

-- C2: station quality states, environmental conditions, saved researches, thresholds
create table qualitometres_etats (
  codequalitometre double precision not null, codeetat double precision not null, datedebut timestamp, datefin timestamp,
  commentaire varchar, primary key (codequalitometre, codeetat)
);
create table qualitometres_operations_conditions_environnementales (
  codequalitometre double precision not null, codeoperation double precision not null, codecondition double precision not null,
  codeparametre varchar, datemesure timestamp, valeur double precision, codeunite varchar, commentaire varchar,
  primary key (codequalitometre, codeoperation, codecondition)
);
create table recherches_sauvegardees (
  code bigserial primary key, nom varchar not null, parametres varchar not null, login varchar,
  datemaj timestamp, loginmaj varchar
);
create table seuils (code integer primary key, nom varchar, typeseuil varchar, login varchar, datemaj timestamp, loginmaj varchar);
create table seuils_parametres (
  codeparametre varchar, codeunite varchar, seuil1 double precision, seuil2 double precision, seuil3 double precision,
  seuil4 double precision, codeseuil integer not null, typeliste varchar, typestation varchar, typefr double precision,
  codeelement varchar, saisonnalite double precision, codepoisson integer, classecalcium integer, ph double precision,
  codestation double precision, codefraction varchar, typeseuil varchar, affichage varchar, discriminant varchar
);

-- F. Stations: types, water masses, network links and sample points
create table qualitometres_types (codetype varchar primary key, libelle varchar);
create table masses_eau (codemassedeau varchar primary key, nom varchar);
create table qualitometres_reseaux (codequalitometre double precision not null, codereseau varchar not null,
  datedebut timestamp, datefin timestamp);
create table qualitometres_points (codequalitometre double precision not null, codepoint double precision not null,
  identifiant varchar, libelle varchar, x double precision, y double precision, projection integer,
  primary key (codequalitometre, codepoint));

-- Operations: specimens and finalities of samples, networks of operations
create table prelevements_echantillons (
  numechantillon integer not null, numprelevement double precision not null, datedebut timestamp, heuredebut timestamp,
  reference varchar, comment varchar, preservationmethod double precision, qualitometerid double precision,
  primary key (numprelevement, numechantillon)
);
create table prelevements_finalites (numprelevement double precision not null, codefinalite varchar not null, codequalitometre double precision);
create table qualitometres_operations_reseaux (
  codequalitometre double precision not null, codeoperation double precision not null, codereseau varchar not null,
  primary key (codequalitometre, codeoperation, codereseau)
);

-- G: technical events of stations and CMS reports of the controls
create table evenements_qualito (
  codequalitometre double precision not null,
  numero double precision not null,
  dateevenement timestamp,
  heureevenement timestamp,
  commentaires varchar,
  type varchar,
  datemaj timestamp,
  loginmaj varchar,
  jobexecutionid bigint,
  primary key (codequalitometre, numero)
);
create table cms (id serial primary key, titre varchar, commentaire varchar, datedebut timestamp, idcategorie integer, statut integer, datemaj timestamp, loginmaj varchar);
