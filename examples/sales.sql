-- Sample data for the example report: the H2 pool's URL runs this script (INIT=RUNSCRIPT).
CREATE TABLE IF NOT EXISTS SALES (REGION VARCHAR(20), NAME VARCHAR(40), AMOUNT DECIMAL(10,2));
DELETE FROM SALES;
INSERT INTO SALES VALUES
  ('North', 'Anna Berg', 1250.00),
  ('North', 'Lars Holm', 980.50),
  ('North', 'Mia Dahl', 2210.75),
  ('South', 'Carlo Rossi', 1730.00),
  ('South', 'Elena Costa', 640.25),
  ('West', 'Tom Baker', 3100.00),
  ('West', 'Sue Miller', 455.10);
