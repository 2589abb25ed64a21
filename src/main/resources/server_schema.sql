-- The store's SQL Server tables that the app reads and writes, with the columns that its SQL names.
-- Columns that a String field fills (times, names, numbers kept as text) are VARCHAR.

CREATE TABLE t_sale_master (
  id INT IDENTITY(1,1) PRIMARY KEY,
  tableid INT,
  tableno VARCHAR(30),
  billno VARCHAR(60),
  createtime VARCHAR(60),
  amt DECIMAL(10, 2),
  dscamt DECIMAL(10, 2),
  decamt DECIMAL(10, 2),
  presentamt DECIMAL(10, 2),
  rramt DECIMAL(10, 2),
  hangdishflag INT
);

CREATE TABLE t_sale_detail (
  id INT IDENTITY(1,1) PRIMARY KEY,
  sid INT, spid INT, masterid INT, productid INT, unit VARCHAR(24), specid INT,
  qty DECIMAL(10, 2), subqty DECIMAL(10, 2), priceorg DECIMAL(10, 2), price DECIMAL(10, 2),
  discount DECIMAL(10, 2), disoperid INT, amt DECIMAL(10, 2), dscamt DECIMAL(10, 2),
  otheramt DECIMAL(10, 2), rramt DECIMAL(10, 2), suitflag INT, suitid INT, suitgroupid INT,
  presentoperid INT, presenttime VARCHAR(60), presentflag INT, machno VARCHAR(60), operid INT,
  saleductamt DECIMAL(10, 2), togoductamt DECIMAL(10, 2), createtime VARCHAR(60), cancelid INT,
  canceltime VARCHAR(60), curflag INT, editnumflag INT, favourid INT, favourflag INT,
  specpriceflag INT, typeid INT, presentamt DECIMAL(10, 2), addamt DECIMAL(10, 2),
  deliveramt DECIMAL(10, 2), packageamt DECIMAL(10, 2), sqlflag INT, printflag INT,
  originalflag INT, productname VARCHAR(60), promproductid INT, promspecid INT, promflag INT,
  prombatchno VARCHAR(30), promusedqty DECIMAL(10, 4), dscflag INT, hangdishflag INT,
  hurryflag INT, calldishflag INT, hangprnflag INT, callprnflag INT, discountreason VARCHAR(30),
  presentreason VARCHAR(30), retirereason VARCHAR(30), datatype INT, pointflag INT, orgtableid INT
);

CREATE TABLE t_sale_practice (
  id INT IDENTITY(1,1) PRIMARY KEY,
  masterid INT,
  detailid INT,
  productid INT,
  memoname VARCHAR(30),
  price DECIMAL(10, 2),
  itype INT
);

CREATE TABLE app_pay_record (
  id INT IDENTITY(1,1) PRIMARY KEY,
  sid INT, spid INT, masterid INT, biztype INT, tableid INT,
  uniontableno VARCHAR(30), uniontableid INT,
  sn VARCHAR(60), clientsn VARCHAR(60), tradeno VARCHAR(60), payway VARCHAR(10), subpayway VARCHAR(10),
  totalamount DECIMAL(10, 2), netamount DECIMAL(10, 2)
);

CREATE TABLE t_product_warn (
  id INT IDENTITY(1,1) PRIMARY KEY,
  sid INT, spid INT, productid INT, specid INT,
  warnqty DECIMAL(10, 2), saleqty DECIMAL(10, 2),
  updateid INT, updatetime VARCHAR(60)
);
