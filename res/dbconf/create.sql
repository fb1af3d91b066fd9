CREATE DATABASE IF NOT EXISTS backend DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'backend'@'localhost' IDENTIFIED BY 'backend';
GRANT ALL PRIVILEGES ON backend.* TO 'backend'@'localhost';
