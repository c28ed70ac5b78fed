-- Schema of the bundled database assets/tanzanit.db (user_version 24).
-- Built during the build with: sqlite3 target/assets/tanzanit.db < src/main/sql/tanzanit.sql
-- Tables and columns are those the DAOs, parsers and SQL of the app read or write; the rows at the
-- end are the ones the app reads before its first sync (sync steps, id ranges, key renumbering,
-- languages of the registration screen).

CREATE TABLE cal_Calendar (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  CalendarId INTEGER,
  DayCountHour REAL,
  DayStartHour REAL,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cal_Event (
  EventId INTEGER,
  AddressId INTEGER,
  City TEXT,
  Country TEXT,
  Latitude REAL,
  Longitude REAL,
  Name TEXT,
  NameASCII TEXT,
  Note TEXT,
  Street TEXT,
  StreetNumber TEXT,
  TimeFrom TEXT,
  TimeFromNUM INTEGER,
  TimeTo TEXT,
  TimeToNUM INTEGER,
  TypeId INTEGER,
  UserId INTEGER,
  Zip TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE cal_EventCall (
  CallId INTEGER,
  EventId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cal_EventPerson (
  EventPersonId INTEGER,
  EventId INTEGER,
  FirstName TEXT,
  LastName TEXT,
  PersonId INTEGER,
  TitleAfterId INTEGER,
  TitleBeforeId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cal_EventRegister (
  EventId INTEGER,
  RegisterId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cal_EventType (
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cal_EventUser (
  EventId INTEGER,
  UserId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cal_Holiday (
  HolidayId INTEGER,
  Date TEXT,
  DateNUM INTEGER,
  Name TEXT,
  NameASCII TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cal_Interval (
  IntervalId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  Offset INTEGER,
  Value REAL,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cal_NameDay (
  NameDayId INTEGER,
  Date TEXT,
  DateNUM INTEGER,
  Name TEXT,
  NameASCII TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cal_Route (
  RouteId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  UserId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE cal_RoutePerson (
  PersonId INTEGER,
  RouteId INTEGER,
  TimeFrom TEXT,
  TimeTo TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cal_RouteRegister (
  RegisterId INTEGER,
  RouteId INTEGER,
  TimeFrom TEXT,
  TimeTo TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cal_User (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  UserId INTEGER,
  LastCloseDate TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  StateUser INTEGER
);

CREATE TABLE call_Call (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  CallId INTEGER,
  Description TEXT,
  DoubleCallId INTEGER,
  LastTime TEXT,
  Latitude REAL,
  Longitude REAL,
  PositionId INTEGER,
  TimeFrom TEXT,
  TimeFromNUM INTEGER,
  TimeTo TEXT,
  TimeToNUM INTEGER,
  TypeId INTEGER,
  UserId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE call_Multimedia (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  MultimediaId INTEGER,
  CallId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_Order (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  OrderId INTEGER,
  CallId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_Person (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  PersonId INTEGER,
  CallId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_Product (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  BrandId INTEGER,
  CallId INTEGER,
  Note TEXT,
  NoteId INTEGER,
  Position INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_Promo (
  PromoId INTEGER,
  CallId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  Note TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_PromoFileData (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  Extension TEXT,
  FileDataId INTEGER,
  Position INTEGER,
  PromoId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_PromoProduct (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  BrandId INTEGER,
  LocationId INTEGER,
  Note TEXT,
  OwnerId INTEGER,
  PromoId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_PromoView (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  CallId INTEGER,
  ViewId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_Register (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  RegisterId INTEGER,
  CallId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_Sample (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  CallId INTEGER,
  UserBatchId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_Section (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  SectionId INTEGER,
  CallId INTEGER,
  Duration INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_StockProduct (
  CallId INTEGER,
  ProductId INTEGER,
  Quantity REAL,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_Survey (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  SurveyId INTEGER,
  CallId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_Tara (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  TaraId INTEGER,
  CallId INTEGER,
  Note TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE call_TaraProduct (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  BrandId INTEGER,
  CallId INTEGER,
  LocationId INTEGER,
  Note TEXT,
  TaraId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE camp_Campaign (
  CampaignId INTEGER,
  Alone INTEGER,
  DiffProduct INTEGER,
  EditAllow INTEGER,
  FromCar INTEGER,
  Name TEXT,
  NameASCII TEXT,
  OrderId INTEGER,
  PowerEdit INTEGER,
  RangeTypeId INTEGER,
  SubTypeId INTEGER,
  TypeId INTEGER,
  ValidFrom TEXT,
  ValidFromNUM INTEGER,
  ValidTo TEXT,
  ValidToNUM INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE camp_CampaignTransferCode (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  CampaignId INTEGER,
  Code TEXT,
  RegisterId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE camp_Compensation (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  CompensationId INTEGER,
  CampaignId INTEGER,
  Position INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE camp_Group (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  CampaignId INTEGER,
  MasterId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE camp_Level (
  LevelId INTEGER,
  CampaignId INTEGER,
  ValueBonus REAL,
  ValueLevel REAL,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE camp_LevelTransferCode (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  Code TEXT,
  LevelId INTEGER,
  RegisterId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE camp_LimitChain (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  CampaignId INTEGER,
  ChainId INTEGER,
  Valid INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE camp_LimitRegister (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  CampaignId INTEGER,
  RegisterId INTEGER,
  Valid INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE camp_Product (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ProductId INTEGER,
  CampaignId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE camp_Sale (
  CampaignId INTEGER,
  RegisterId INTEGER,
  Value REAL,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE ccl_CallProductLocation (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE ccl_CallProductNote (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE ccl_CallProductOwner (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE ccl_FieldText (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE ccl_OrderCompensation (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE ccl_OrderCompensationState (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE ccl_PromoFeedback (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE ccl_PromoNextStep (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE ccl_TargetValue (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE ccom_Multimedia (
  MultimediaId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE ccom_MultimediaFileData (
  Extension TEXT,
  FileDataId INTEGER,
  Master INTEGER,
  MultimediaId INTEGER,
  Position INTEGER,
  RowId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE ccom_Tara (
  TaraId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE ccom_TaraFileData (
  Extension TEXT,
  FileDataId INTEGER,
  Position INTEGER,
  RowId INTEGER,
  TaraId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE ccom_TaraRegister (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  RegisterId INTEGER,
  TaraId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cl_AddressType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_AppField (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_AppFunc (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_AppModul (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_AppPartType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_AppRuleState (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_AppRuleType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_AppType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_Bank (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_BankAccountType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_CallSection (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_CallType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_CampaignProductType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_CampaignRangeType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_CampaignSubType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_CampaignType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_City (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_ContactType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_ContactValueType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_Country (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_Currency (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_CustomerType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_Day (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_District (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_EnquiryType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_EventState (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_EventType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_Gender (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_GroupType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT,
  CLName TEXT,
  Id INTEGER
);

CREATE TABLE cl_JobPosition (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_Language (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_MaritalStatus (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_OrderPersonType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_OrderState (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_OrderType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_PersonSpec (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_PersonType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_ProfileAnswerType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_ProfileType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_Region (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_RegisterSpec (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_RegisterType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_SortRegister (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_TargetType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_Title (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_UserState (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_UserType (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE cl_Zip (
  CodeId INTEGER,
  RefId INTEGER,
  Code TEXT,
  Name TEXT,
  NameASCII TEXT,
  Description TEXT,
  Position INTEGER,
  RegTime TEXT,
  ModiTime TEXT,
  State INTEGER,
  ServerTime TEXT
);

CREATE TABLE com_ChangeValuePK (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ChangeValuePKId INTEGER,
  ColumnName TEXT,
  ColumnNameRef TEXT,
  TableName TEXT,
  TableNameRef TEXT,
  ModiTime TEXT,
  RegTime TEXT
);

CREATE TABLE com_CodeId (
  ClientDB INTEGER,
  ClientRangeId INTEGER,
  Code TEXT,
  CodeCodeId INTEGER,
  Description TEXT,
  Name TEXT,
  ValueName TEXT,
  ModiTime TEXT,
  ServerTime TEXT
);

CREATE TABLE com_DbTable (
  Description TEXT,
  TableName TEXT
);

CREATE TABLE com_RangeCodeId (
  RangeCodeCodeId INTEGER PRIMARY KEY AUTOINCREMENT,
  CodeId INTEGER,
  MaxValueId INTEGER,
  ValueCode TEXT,
  ValueId INTEGER,
  ModiTime TEXT,
  ServerTime TEXT
);

CREATE TABLE com_SyncType (
  SyncTypeId INTEGER,
  CanSelect INTEGER,
  Name TEXT,
  Position INTEGER,
  SyncState INTEGER,
  SyncTime TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE cpr_Batch (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  BatchId INTEGER,
  Code TEXT,
  ExpireDate TEXT,
  ExpireDateNUM INTEGER,
  ProductId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE cpr_Brand (
  BrandId INTEGER,
  GroupId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE cpr_BrandProduct (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  BrandId INTEGER,
  ProductId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE cpr_Group (
  GroupId INTEGER,
  GroupProductId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE cpr_GroupProduct (
  GroupProductId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE cpr_ProductPrice (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ProductPriceId INTEGER,
  Price REAL,
  ProductId INTEGER,
  ValidFrom TEXT,
  ValidFromNUM INTEGER,
  ValidTo TEXT,
  ValidToNUM INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE creg_BlockChainProduct (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ChainId INTEGER,
  ProductId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE creg_BlockRegisterProduct (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  DistributorId INTEGER,
  ProductId INTEGER,
  RegisterId INTEGER,
  ValidFrom TEXT,
  ValidFromNUM INTEGER,
  ValidTo TEXT,
  ValidToNUM INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE creg_PersonRegister (
  PersonId INTEGER,
  RegisterId INTEGER,
  UserId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE creg_Plan (
  PlanId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  ValidFrom TEXT,
  ValidFromNUM INTEGER,
  ValidTo TEXT,
  ValidToNUM INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE creg_RegisterPlan ( PlanId INTEGER, RegisterId INTEGER, GroupId INTEGER, BrandId INTEGER, Value REAL, RegTime VARCHAR, ModiTime VARCHAR, RowId INTEGER PRIMARY KEY AUTOINCREMENT, ServerTime VARCHAR);

CREATE TABLE creg_StockProduct (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  Expiration TEXT,
  ExpirationNUM INTEGER,
  ProductId INTEGER,
  Quantity REAL,
  StockId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE enq_Answer (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  AnswerId INTEGER,
  AnswerText TEXT,
  Position INTEGER,
  QuestionId INTEGER,
  Value INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE enq_Enquiry (
  EnquiryId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  TypeId INTEGER,
  ValidFrom TEXT,
  ValidFromNUM INTEGER,
  ValidTo TEXT,
  ValidToNUM INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE enq_PersonSpec (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  EnquiryId INTEGER,
  SpecId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE enq_PersonType (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  EnquiryId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE enq_Question (
  QuestionId INTEGER,
  EnquiryId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  Position INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE enq_RegisterSpec (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  EnquiryId INTEGER,
  SpecId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE enq_RegisterType (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  EnquiryId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE enq_Survey (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  SurveyId INTEGER,
  EnquiryId INTEGER,
  UserId INTEGER,
  Value INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE enq_SurveyAnswer (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  AnswerId INTEGER,
  AnswerText TEXT,
  QuestionId INTEGER,
  SurveyId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE enq_SurveyPerson (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  PersonId INTEGER,
  SurveyId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE enq_SurveyRegister (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  RegisterId INTEGER,
  SurveyId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE grp_Group (
  GroupId INTEGER,
  Name TEXT,
  TypeId INTEGER,
  UserId INTEGER,
  ValidFrom TEXT,
  ValidTo TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE grp_GroupItem (
  GroupItemId INTEGER,
  Code TEXT,
  GroupId INTEGER,
  Name TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE grp_Register (
  RegisterId INTEGER,
  GroupItemId INTEGER,
  GroupRegisterId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE ord_Campaign (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  CampaignId INTEGER,
  Amount REAL,
  AmountCreditNote REAL,
  Discount REAL,
  DiscountUser REAL,
  OrderId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE ord_Order (
  OrderId INTEGER,
  Amount REAL,
  AmountCreditNote REAL,
  CompensationId INTEGER,
  CompensationNote TEXT,
  CompensationState INTEGER,
  CompensationValue REAL,
  CurrencyId INTEGER,
  DistributorCodeId INTEGER,
  DistributorId INTEGER,
  Draft INTEGER,
  MasterId INTEGER,
  MultiorderId INTEGER,
  Note TEXT,
  NumberOrder TEXT,
  OrderDate TEXT,
  OrderDateNUM INTEGER,
  PersonEmail TEXT,
  PersonName TEXT,
  PositionId INTEGER,
  ProductAmount REAL,
  ProductAmountCreditNote REAL,
  RideFeedback REAL,
  RideQuantity REAL,
  SendTime TEXT,
  TransferCode TEXT,
  TypeId INTEGER,
  UserId INTEGER,
  Valid INTEGER,
  WatchDog INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE ord_OrderPerson (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  OrderId INTEGER,
  PersonId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE ord_Product (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ProductId INTEGER,
  Amount REAL,
  AmountCreditNote REAL,
  Block INTEGER,
  CampaignId INTEGER,
  CampaignProductTypeId INTEGER,
  Discount REAL,
  DiscountBonus REAL,
  DiscountBonusUser REAL,
  DiscountUnit REAL,
  DiscountUnitUser REAL,
  OrderId INTEGER,
  Price REAL,
  QuantityBonus REAL,
  QuantityUnit REAL,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE ord_Register (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  RegisterId INTEGER,
  AddressId INTEGER,
  OrderId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE ord_Ride (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  RideId INTEGER,
  Date TEXT,
  DateNUM INTEGER,
  Distribution INTEGER,
  DistributorOrder TEXT,
  Feedback REAL,
  FeedbackNote TEXT,
  NumberRide TEXT,
  OrderId INTEGER,
  OrderTypeId INTEGER,
  Quantity REAL,
  Value REAL,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE ord_RideProduct (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  FeedbackBonus REAL,
  FeedbackNote TEXT,
  FeedbackUnit REAL,
  OrderId INTEGER,
  ProductId INTEGER,
  QuantityBonus REAL,
  QuantityUnit REAL,
  RideId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE pr_Product (
  ProductId INTEGER,
  Code1 TEXT,
  Code2 TEXT,
  Code3 TEXT,
  Name TEXT,
  NameASCII TEXT,
  NationalId TEXT,
  Sukl TEXT,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE pr_ProductFileData (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  Extension TEXT,
  FileDataId INTEGER,
  Position INTEGER,
  PositionId INTEGER,
  ProductId INTEGER,
  SaleLineId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prf_Answer (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  AnswerId INTEGER,
  CountRow INTEGER,
  QuestionId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prf_AnswerText (
  AnswerTextId INTEGER,
  AnswerId INTEGER,
  AnswerText TEXT,
  Position INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prf_PersonAnswer (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  PersonAnswerId INTEGER,
  PersonUserId INTEGER,
  QuestionId INTEGER,
  Share INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prf_PersonAnswerText (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  PersonAnswerTextId INTEGER,
  AnswerText TEXT,
  AnswerTextId INTEGER,
  PersonAnswerId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prf_PersonSpec (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ProfileId INTEGER,
  SpecId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prf_PersonType (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ProfileId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prf_PersonUser (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  PersonUserId INTEGER,
  PersonId INTEGER,
  ProfileId INTEGER,
  UserId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE prf_Profile (
  ProfileId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE prf_Question (
  QuestionId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  Position INTEGER,
  ProfileId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prf_RegisterAnswer (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  RegisterAnswerId INTEGER,
  QuestionId INTEGER,
  RegisterUserId INTEGER,
  Share INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prf_RegisterAnswerText (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  RegisterAnswerTextId INTEGER,
  AnswerText TEXT,
  AnswerTextId INTEGER,
  RegisterAnswerId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prf_RegisterSpec (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ProfileId INTEGER,
  SpecId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prf_RegisterType (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ProfileId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prf_RegisterUser (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  RegisterUserId INTEGER,
  ProfileId INTEGER,
  RegisterId INTEGER,
  UserId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE prm_NextStep (
  NextStepId INTEGER,
  PromoId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prm_Page (
  PageId INTEGER,
  Master INTEGER,
  Position INTEGER,
  PromoId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prm_PageFileData (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  Extension TEXT,
  FileDataId INTEGER,
  PageId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prm_PageMap (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  PageMapId INTEGER,
  NextPageId INTEGER,
  PageId INTEGER,
  Value TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prm_Promo (
  PromoId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE prm_View (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ViewId INTEGER,
  FeedbackId INTEGER,
  PromoId INTEGER,
  SendDate TEXT,
  UserId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE prm_ViewNextStep (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  NextStepId INTEGER,
  ViewId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prm_ViewPerson (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  PersonId INTEGER,
  ViewId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE prm_ViewRegister (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  RegisterId INTEGER,
  ViewId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_Address (
  AddressId INTEGER,
  CadastralNumber TEXT,
  CityId INTEGER,
  CountryId INTEGER,
  DistrictId INTEGER,
  Latitude REAL,
  Longitude REAL,
  Street TEXT,
  StreetNumber TEXT,
  ZipId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE reg_AddressFT (
  AddressId INTEGER,
  Name TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_BankAccount (
  BankAccountId INTEGER,
  BankId INTEGER,
  Iban TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE reg_Chain (
  ChainId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE reg_ChainRegister (
  ChainId INTEGER,
  RegisterId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_Client (
  ClientId INTEGER,
  ActivateTime TEXT,
  AmountSample REAL,
  CountryId INTEGER,
  CurrencyId INTEGER,
  LanguageId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  NextCall INTEGER,
  OrderType INTEGER,
  PlanPeriod INTEGER,
  PlanPeriodOffset INTEGER,
  RegisterId INTEGER,
  SalePeriod INTEGER,
  SortRegister TEXT,
  StorageUrl TEXT,
  ViewCall INTEGER,
  WatchDog INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_ContactValue (
  ContactValueId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE reg_DistributorCode (
  DistributorCodeId INTEGER,
  CodeSee TEXT,
  CodeSend TEXT,
  CodeShow TEXT,
  DistributorId INTEGER,
  RegisterId INTEGER,
  StockId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE reg_Hour (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  HourId INTEGER,
  DayId INTEGER,
  ValueFrom REAL,
  ValueTo REAL,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE reg_Person (
  PersonId INTEGER,
  Birthday TEXT,
  BirthdayPlace TEXT,
  FirstName TEXT,
  GenderId INTEGER,
  IdentityNumber TEXT,
  LastName TEXT,
  MaidenName TEXT,
  MaritalStatusId INTEGER,
  MiddleName TEXT,
  NameASCII TEXT,
  PersonalNumber TEXT,
  RequestNote TEXT,
  SpecCodes TEXT,
  TargetValidTo TEXT,
  TitleAfterId INTEGER,
  TitleBeforeId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE reg_PersonAddress (
  AddressId INTEGER,
  Note TEXT,
  PersonId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_PersonBankAccount (
  BankAccountId INTEGER,
  Note TEXT,
  PersonId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_PersonContact (
  PersonId INTEGER,
  RegisterId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_PersonContactValue (
  ContactValueId INTEGER,
  Note TEXT,
  PersonId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_PersonFT (
  Name TEXT,
  PersonId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_PersonRegister (
  JobPositionId INTEGER,
  PersonId INTEGER,
  RegisterId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_PersonSpec (
  Active INTEGER,
  PersonId INTEGER,
  Position INTEGER,
  SpecId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_Register (
  RegisterId INTEGER,
  Dic TEXT,
  HoldingTax INTEGER,
  Icdph TEXT,
  Ico TEXT,
  Name TEXT,
  NameASCII TEXT,
  ORCity TEXT,
  ORDivision TEXT,
  ORNumber TEXT,
  RequestNote TEXT,
  TargetValidTo TEXT,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE reg_RegisterAddress (
  AddressId INTEGER,
  Note TEXT,
  RegisterId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_RegisterBankAccount (
  BankAccountId INTEGER,
  Note TEXT,
  RegisterId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_RegisterContactValue (
  ContactValueId INTEGER,
  Note TEXT,
  RegisterId INTEGER,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_RegisterFT (
  Name TEXT,
  RegisterId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_RegisterHour (
  HourId INTEGER,
  RegisterId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_RegisterSpec (
  RegisterId INTEGER,
  SpecId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_RegisterStructure (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  MasterId INTEGER,
  RegisterId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE reg_Stock (
  StockId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  RegisterId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sale_RegisterSale (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  Amount REAL,
  BrandId INTEGER,
  DistributorId INTEGER,
  Month INTEGER,
  PositionId INTEGER,
  ProductId INTEGER,
  Quantity REAL,
  RegisterId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sale_SalePlan (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  BrandId INTEGER,
  Month INTEGER,
  PositionId INTEGER,
  Value REAL,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_Brand (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  BrandId INTEGER,
  SaleLineId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_BusinessUnit (
  BusinessUnitId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE sl_Campaign (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  CampaignId INTEGER,
  SaleLineId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_Enquiry (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  EnquiryId INTEGER,
  SaleLineId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_Group (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  GroupId INTEGER,
  SaleLineId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_Multimedia (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  MultimediaId INTEGER,
  SaleLineId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_PersonSpec (
  SaleLineId INTEGER,
  SpecId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_Position (
  PositionId INTEGER,
  JobPositionId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  ProfileId INTEGER,
  SaleLineId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE sl_PositionDistrict (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  DistrictId INTEGER,
  PositionId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_PositionStructure (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  MasterId INTEGER,
  PositionId INTEGER,
  SaleLineId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_PositionUser (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  PositionId INTEGER,
  UserId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_Product (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ProductId INTEGER,
  SaleLineId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_Profile (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ProfileId INTEGER,
  SaleLineId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_Promo (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  PromoId INTEGER,
  SaleLineId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE sl_SaleLine (
  SaleLineId INTEGER,
  BusinessUnitId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  PlanPeriod INTEGER,
  PlanPeriodOffset INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE sl_Target (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  TargetId INTEGER,
  SaleLineId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE smp_BatchStock (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  BatchId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE smp_PersonBatch (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  PersonId INTEGER,
  UserBatchId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE smp_RegisterBatch (
  PersonId INTEGER,
  RegisterId INTEGER,
  UserBatchId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE smp_StockBatch (
  StockBatchId INTEGER,
  Balance REAL,
  BatchId INTEGER,
  OperationBatchUserId INTEGER,
  OperationTime TEXT,
  Quantity REAL,
  UserId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE smp_UserBatch (
  UserBatchId INTEGER,
  Amount REAL,
  Balance REAL,
  BatchId INTEGER,
  BatchUserId INTEGER,
  OperationBatchUserId INTEGER,
  OperationTime TEXT,
  OperationTimeNUM INTEGER,
  Price REAL,
  Quantity REAL,
  UserId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE trg_Person (
  PersonId INTEGER,
  Frequency INTEGER,
  Period INTEGER,
  TargetPersonId INTEGER,
  TargetValueId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE trg_Register (
  RegisterId INTEGER,
  Frequency INTEGER,
  Period INTEGER,
  TargetRegisterId INTEGER,
  TargetValueId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE trg_Target (
  TargetId INTEGER,
  EditAllow INTEGER,
  Name TEXT,
  NameASCII TEXT,
  TypeId INTEGER,
  ValidFrom TEXT,
  ValidFromNUM INTEGER,
  ValidTo TEXT,
  ValidToNUM INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE trg_TargetValue (
  TargetValueId INTEGER,
  Frequency INTEGER,
  Period INTEGER,
  TargetId INTEGER,
  ValueId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE usr_AppCommand (
  AppCommandId INTEGER,
  Command TEXT,
  Name TEXT,
  Position INTEGER,
  TypeId INTEGER,
  UserAppId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE usr_AppRule (
  AppRuleId INTEGER,
  ClientId INTEGER,
  Name TEXT,
  NameASCII TEXT,
  PartId INTEGER,
  PartTypeId INTEGER,
  TypeId INTEGER,
  ValueChar TEXT,
  ValueDateTime TEXT,
  ValueInt INTEGER,
  ValueNumeric REAL,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE usr_AppSync (
  AppSyncId INTEGER PRIMARY KEY,
  CountRow INTEGER,
  Name TEXT,
  SyncState INTEGER,
  SyncTime TEXT,
  TypeId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE usr_RoleFunc (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  FuncId INTEGER,
  funcName TEXT,
  modulId INTEGER,
  ReadOnly INTEGER,
  RoleId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE usr_RoleModul (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  ModulId INTEGER,
  ReadOnly INTEGER,
  RoleId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

CREATE TABLE usr_User (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  UserId INTEGER,
  ClientId INTEGER,
  Email TEXT,
  FirstName TEXT,
  LastName TEXT,
  NameASCII TEXT,
  Password TEXT,
  Phone TEXT,
  TypeId INTEGER,
  Username TEXT,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER,
  StateUser INTEGER
);

CREATE TABLE usr_UserApp (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  UserAppId INTEGER,
  ActivateCode TEXT,
  ActivateTime TEXT,
  OrderNumber1 INTEGER,
  OrderNumber2 INTEGER,
  TypeId INTEGER,
  UserId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT,
  State INTEGER
);

CREATE TABLE usr_UserJobPosition (
  RowId INTEGER PRIMARY KEY AUTOINCREMENT,
  JobPositionId INTEGER,
  UserId INTEGER,
  ModiTime TEXT,
  RegTime TEXT,
  ServerTime TEXT
);

-- Sync steps in run order (Position); CanSelect 1 = the step has an on/off toggle in SyncFragment
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (1, 'ID ranges', 0, 1, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (4, 'Application', 0, 2, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (2, 'Send user', 0, 3, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (3, 'Send registers and persons', 0, 4, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (101, 'Send orders', 0, 5, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (102, 'Send surveys', 0, 6, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (103, 'Send samples', 0, 7, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (104, 'Send calls', 0, 8, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (105, 'Send calendar', 0, 9, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (107, 'Send promo views', 0, 10, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (108, 'Send profiles', 0, 11, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (301, 'User lists', 0, 12, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (302, 'Users', 0, 13, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (303, 'Lists', 0, 14, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (304, 'Registers', 1, 15, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (305, 'Calendar', 1, 16, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (306, 'Calls', 1, 17, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (307, 'Plans', 1, 18, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (308, 'Surveys', 1, 19, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (309, 'Orders', 1, 20, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (310, 'Products', 1, 21, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (311, 'Sale lines', 1, 22, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (312, 'Samples', 1, 23, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (313, 'Targets', 0, 24, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (314, 'Contacts', 1, 25, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (315, 'Promos', 0, 26, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (316, 'Profiles', 0, 27, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (318, 'Groups', 0, 28, 0, 0);
INSERT INTO com_SyncType (SyncTypeId, Name, CanSelect, Position, SyncState, State) VALUES (401, 'Finish', 0, 29, 0, 0);

-- ID ranges per code (IdGenerator, SyncManager step 1): Code = code name, Name = table, ValueName = key column,
-- ClientRangeId = size below which a new range is fetched (x2), ClientDB = size of a requested range
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (1, 'reg_Register', 'reg_Register', 'RegisterId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (2, 'reg_Person', 'reg_Person', 'PersonId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (3, 'reg_ContactValue', 'reg_ContactValue', 'ContactValueId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (4, 'reg_Address', 'reg_Address', 'AddressId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (5, 'reg_BankAccount', 'reg_BankAccount', 'BankAccountId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (6, 'reg_Hour', 'reg_Hour', 'HourId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (7, 'cal_Event', 'cal_Event', 'EventId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (8, 'cal_EventPerson', 'cal_EventPerson', 'EventPersonId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (9, 'cal_Route', 'cal_Route', 'RouteId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (10, 'call_Call', 'call_Call', 'CallId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (11, 'call_Promo', 'call_Promo', 'PromoId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (12, 'call_PromoFileData', 'call_PromoFileData', 'FileDataId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (13, 'enq_Survey', 'enq_Survey', 'SurveyId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (14, 'ord_Order', 'ord_Order', 'OrderId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (15, 'ord_Ride', 'ord_Ride', 'RideId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (16, 'smp_StockBatch', 'smp_StockBatch', 'StockBatchId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (17, 'smp_UserBatch', 'smp_UserBatch', 'UserBatchId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (18, 'trg_Register', 'trg_Register', 'TargetRegisterId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (19, 'trg_Person', 'trg_Person', 'TargetPersonId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (20, 'prm_View', 'prm_View', 'ViewId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (21, 'prf_RegisterUser', 'prf_RegisterUser', 'RegisterUserId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (22, 'prf_RegisterAnswer', 'prf_RegisterAnswer', 'RegisterAnswerId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (23, 'prf_RegisterAnswerText', 'prf_RegisterAnswerText', 'RegisterAnswerTextId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (24, 'prf_PersonUser', 'prf_PersonUser', 'PersonUserId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (25, 'prf_PersonAnswer', 'prf_PersonAnswer', 'PersonAnswerId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (26, 'prf_PersonAnswerText', 'prf_PersonAnswerText', 'PersonAnswerTextId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (27, 'grp_Register', 'grp_Register', 'GroupRegisterId', 100, 100);
INSERT INTO com_CodeId (CodeCodeId, Code, Name, ValueName, ClientRangeId, ClientDB) VALUES (28, 'ord_Order_MultiorderId', 'ord_Order', 'MultiorderId', 100, 100);

-- Columns that follow a renumbered key: one row per table holding a column of the key's name (the first row is the key itself)
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (1, 'reg_Register', 'RegisterId', 'reg_Register', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (2, 'reg_Register', 'RegisterId', 'cal_EventRegister', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (3, 'reg_Register', 'RegisterId', 'cal_RouteRegister', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (4, 'reg_Register', 'RegisterId', 'call_Register', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (5, 'reg_Register', 'RegisterId', 'camp_CampaignTransferCode', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (6, 'reg_Register', 'RegisterId', 'camp_LevelTransferCode', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (7, 'reg_Register', 'RegisterId', 'camp_LimitRegister', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (8, 'reg_Register', 'RegisterId', 'camp_Sale', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (9, 'reg_Register', 'RegisterId', 'ccom_TaraRegister', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (10, 'reg_Register', 'RegisterId', 'creg_BlockRegisterProduct', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (11, 'reg_Register', 'RegisterId', 'creg_PersonRegister', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (12, 'reg_Register', 'RegisterId', 'enq_SurveyRegister', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (13, 'reg_Register', 'RegisterId', 'grp_Register', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (14, 'reg_Register', 'RegisterId', 'ord_Register', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (15, 'reg_Register', 'RegisterId', 'prf_RegisterUser', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (16, 'reg_Register', 'RegisterId', 'prm_ViewRegister', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (17, 'reg_Register', 'RegisterId', 'reg_ChainRegister', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (18, 'reg_Register', 'RegisterId', 'reg_Client', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (19, 'reg_Register', 'RegisterId', 'reg_DistributorCode', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (20, 'reg_Register', 'RegisterId', 'reg_PersonContact', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (21, 'reg_Register', 'RegisterId', 'reg_PersonRegister', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (22, 'reg_Register', 'RegisterId', 'reg_RegisterAddress', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (23, 'reg_Register', 'RegisterId', 'reg_RegisterBankAccount', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (24, 'reg_Register', 'RegisterId', 'reg_RegisterContactValue', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (25, 'reg_Register', 'RegisterId', 'reg_RegisterFT', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (26, 'reg_Register', 'RegisterId', 'reg_RegisterHour', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (27, 'reg_Register', 'RegisterId', 'reg_RegisterSpec', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (28, 'reg_Register', 'RegisterId', 'reg_RegisterStructure', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (29, 'reg_Register', 'RegisterId', 'reg_Stock', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (30, 'reg_Register', 'RegisterId', 'sale_RegisterSale', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (31, 'reg_Register', 'RegisterId', 'smp_RegisterBatch', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (32, 'reg_Register', 'RegisterId', 'trg_Register', 'RegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (33, 'reg_Person', 'PersonId', 'reg_Person', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (34, 'reg_Person', 'PersonId', 'cal_EventPerson', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (35, 'reg_Person', 'PersonId', 'cal_RoutePerson', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (36, 'reg_Person', 'PersonId', 'call_Person', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (37, 'reg_Person', 'PersonId', 'creg_PersonRegister', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (38, 'reg_Person', 'PersonId', 'enq_SurveyPerson', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (39, 'reg_Person', 'PersonId', 'ord_OrderPerson', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (40, 'reg_Person', 'PersonId', 'prf_PersonUser', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (41, 'reg_Person', 'PersonId', 'prm_ViewPerson', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (42, 'reg_Person', 'PersonId', 'reg_PersonAddress', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (43, 'reg_Person', 'PersonId', 'reg_PersonBankAccount', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (44, 'reg_Person', 'PersonId', 'reg_PersonContact', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (45, 'reg_Person', 'PersonId', 'reg_PersonContactValue', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (46, 'reg_Person', 'PersonId', 'reg_PersonFT', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (47, 'reg_Person', 'PersonId', 'reg_PersonRegister', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (48, 'reg_Person', 'PersonId', 'reg_PersonSpec', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (49, 'reg_Person', 'PersonId', 'smp_PersonBatch', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (50, 'reg_Person', 'PersonId', 'smp_RegisterBatch', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (51, 'reg_Person', 'PersonId', 'trg_Person', 'PersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (52, 'reg_ContactValue', 'ContactValueId', 'reg_ContactValue', 'ContactValueId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (53, 'reg_ContactValue', 'ContactValueId', 'reg_PersonContactValue', 'ContactValueId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (54, 'reg_ContactValue', 'ContactValueId', 'reg_RegisterContactValue', 'ContactValueId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (55, 'reg_Address', 'AddressId', 'reg_Address', 'AddressId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (56, 'reg_Address', 'AddressId', 'cal_Event', 'AddressId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (57, 'reg_Address', 'AddressId', 'reg_AddressFT', 'AddressId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (58, 'reg_Address', 'AddressId', 'reg_PersonAddress', 'AddressId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (59, 'reg_Address', 'AddressId', 'reg_RegisterAddress', 'AddressId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (60, 'reg_BankAccount', 'BankAccountId', 'reg_BankAccount', 'BankAccountId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (61, 'reg_BankAccount', 'BankAccountId', 'reg_PersonBankAccount', 'BankAccountId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (62, 'reg_BankAccount', 'BankAccountId', 'reg_RegisterBankAccount', 'BankAccountId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (63, 'reg_Hour', 'HourId', 'reg_Hour', 'HourId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (64, 'reg_Hour', 'HourId', 'reg_RegisterHour', 'HourId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (65, 'cal_Event', 'EventId', 'cal_Event', 'EventId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (66, 'cal_Event', 'EventId', 'cal_EventCall', 'EventId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (67, 'cal_Event', 'EventId', 'cal_EventPerson', 'EventId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (68, 'cal_Event', 'EventId', 'cal_EventRegister', 'EventId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (69, 'cal_Event', 'EventId', 'cal_EventUser', 'EventId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (70, 'cal_EventPerson', 'EventPersonId', 'cal_EventPerson', 'EventPersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (71, 'cal_Route', 'RouteId', 'cal_Route', 'RouteId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (72, 'cal_Route', 'RouteId', 'cal_RoutePerson', 'RouteId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (73, 'cal_Route', 'RouteId', 'cal_RouteRegister', 'RouteId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (74, 'call_Call', 'CallId', 'call_Call', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (75, 'call_Call', 'CallId', 'cal_EventCall', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (76, 'call_Call', 'CallId', 'call_Multimedia', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (77, 'call_Call', 'CallId', 'call_Order', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (78, 'call_Call', 'CallId', 'call_Person', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (79, 'call_Call', 'CallId', 'call_Product', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (80, 'call_Call', 'CallId', 'call_Promo', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (81, 'call_Call', 'CallId', 'call_PromoView', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (82, 'call_Call', 'CallId', 'call_Register', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (83, 'call_Call', 'CallId', 'call_Sample', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (84, 'call_Call', 'CallId', 'call_Section', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (85, 'call_Call', 'CallId', 'call_StockProduct', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (86, 'call_Call', 'CallId', 'call_Survey', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (87, 'call_Call', 'CallId', 'call_Tara', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (88, 'call_Call', 'CallId', 'call_TaraProduct', 'CallId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (89, 'call_Promo', 'PromoId', 'call_Promo', 'PromoId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (90, 'call_Promo', 'PromoId', 'call_PromoFileData', 'PromoId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (91, 'call_Promo', 'PromoId', 'call_PromoProduct', 'PromoId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (92, 'call_Promo', 'PromoId', 'prm_NextStep', 'PromoId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (93, 'call_Promo', 'PromoId', 'prm_Page', 'PromoId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (94, 'call_Promo', 'PromoId', 'prm_Promo', 'PromoId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (95, 'call_Promo', 'PromoId', 'prm_View', 'PromoId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (96, 'call_Promo', 'PromoId', 'sl_Promo', 'PromoId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (97, 'call_PromoFileData', 'FileDataId', 'call_PromoFileData', 'FileDataId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (98, 'call_PromoFileData', 'FileDataId', 'ccom_MultimediaFileData', 'FileDataId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (99, 'call_PromoFileData', 'FileDataId', 'ccom_TaraFileData', 'FileDataId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (100, 'call_PromoFileData', 'FileDataId', 'pr_ProductFileData', 'FileDataId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (101, 'call_PromoFileData', 'FileDataId', 'prm_PageFileData', 'FileDataId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (102, 'enq_Survey', 'SurveyId', 'enq_Survey', 'SurveyId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (103, 'enq_Survey', 'SurveyId', 'call_Survey', 'SurveyId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (104, 'enq_Survey', 'SurveyId', 'enq_SurveyAnswer', 'SurveyId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (105, 'enq_Survey', 'SurveyId', 'enq_SurveyPerson', 'SurveyId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (106, 'enq_Survey', 'SurveyId', 'enq_SurveyRegister', 'SurveyId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (107, 'ord_Order', 'OrderId', 'ord_Order', 'OrderId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (108, 'ord_Order', 'OrderId', 'call_Order', 'OrderId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (109, 'ord_Order', 'OrderId', 'camp_Campaign', 'OrderId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (110, 'ord_Order', 'OrderId', 'ord_Campaign', 'OrderId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (111, 'ord_Order', 'OrderId', 'ord_OrderPerson', 'OrderId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (112, 'ord_Order', 'OrderId', 'ord_Product', 'OrderId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (113, 'ord_Order', 'OrderId', 'ord_Register', 'OrderId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (114, 'ord_Order', 'OrderId', 'ord_Ride', 'OrderId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (115, 'ord_Order', 'OrderId', 'ord_RideProduct', 'OrderId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (116, 'ord_Ride', 'RideId', 'ord_Ride', 'RideId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (117, 'ord_Ride', 'RideId', 'ord_RideProduct', 'RideId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (118, 'smp_StockBatch', 'StockBatchId', 'smp_StockBatch', 'StockBatchId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (119, 'smp_UserBatch', 'UserBatchId', 'smp_UserBatch', 'UserBatchId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (120, 'smp_UserBatch', 'UserBatchId', 'call_Sample', 'UserBatchId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (121, 'smp_UserBatch', 'UserBatchId', 'smp_PersonBatch', 'UserBatchId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (122, 'smp_UserBatch', 'UserBatchId', 'smp_RegisterBatch', 'UserBatchId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (123, 'trg_Register', 'TargetRegisterId', 'trg_Register', 'TargetRegisterId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (124, 'trg_Person', 'TargetPersonId', 'trg_Person', 'TargetPersonId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (125, 'prm_View', 'ViewId', 'prm_View', 'ViewId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (126, 'prm_View', 'ViewId', 'call_PromoView', 'ViewId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (127, 'prm_View', 'ViewId', 'prm_ViewNextStep', 'ViewId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (128, 'prm_View', 'ViewId', 'prm_ViewPerson', 'ViewId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (129, 'prm_View', 'ViewId', 'prm_ViewRegister', 'ViewId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (130, 'prf_RegisterUser', 'RegisterUserId', 'prf_RegisterUser', 'RegisterUserId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (131, 'prf_RegisterUser', 'RegisterUserId', 'prf_RegisterAnswer', 'RegisterUserId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (132, 'prf_RegisterAnswer', 'RegisterAnswerId', 'prf_RegisterAnswer', 'RegisterAnswerId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (133, 'prf_RegisterAnswer', 'RegisterAnswerId', 'prf_RegisterAnswerText', 'RegisterAnswerId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (134, 'prf_RegisterAnswerText', 'RegisterAnswerTextId', 'prf_RegisterAnswerText', 'RegisterAnswerTextId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (135, 'prf_PersonUser', 'PersonUserId', 'prf_PersonUser', 'PersonUserId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (136, 'prf_PersonUser', 'PersonUserId', 'prf_PersonAnswer', 'PersonUserId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (137, 'prf_PersonAnswer', 'PersonAnswerId', 'prf_PersonAnswer', 'PersonAnswerId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (138, 'prf_PersonAnswer', 'PersonAnswerId', 'prf_PersonAnswerText', 'PersonAnswerId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (139, 'prf_PersonAnswerText', 'PersonAnswerTextId', 'prf_PersonAnswerText', 'PersonAnswerTextId');
INSERT INTO com_ChangeValuePK (ChangeValuePKId, TableName, ColumnName, TableNameRef, ColumnNameRef) VALUES (140, 'grp_Register', 'GroupRegisterId', 'grp_Register', 'GroupRegisterId');

-- Languages (code list 37) for the registration screen; Code is the app language
INSERT INTO cl_Language (CodeId, RefId, Code, Name, NameASCII, Position, State) VALUES (1, 0, 'sk', 'Slovensky', 'slovensky', 1, 0);
INSERT INTO cl_Language (CodeId, RefId, Code, Name, NameASCII, Position, State) VALUES (2, 0, 'cs', 'Česky', 'cesky', 2, 0);

PRAGMA user_version=24;
