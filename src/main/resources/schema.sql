-- Schema of the quality service (PostgreSQL). Loaded with: psql -d quality -f schema.sql

-- Users and the stations they may see
create table utilisateurs (login varchar primary key, codeintervenant integer, isadmin varchar(1));
create table utilisateurs_stations (login varchar not null, module varchar not null, codestation double precision not null);

-- Stations
create table qualitometres (
  codequalitometre double precision primary key,
  code varchar not null,
  nom varchar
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
